/*
 * 替身：集成平台（HTTP 接口 + TCP 推送）及其背后的税局底账，外加 BMS 系统接收验真结果反馈的接口。
 * 应答都由请求算出：验真查台账（Ledger）比对，海关缴款书勾选与发票入账按任务ID给出结果。
 *
 * 约定（本包的路由文件照此编写）：
 * - 请求与应答均为 UTF-8 JSON，HTTP 状态 200；应答为 {code, message, result}，
 *   code "0" 成功，其他为失败并在 message 中说明原因；任务ID未知时 code "1"。
 * - 推送：每个 TCP 连接先发一行客户代码，之后平台每条消息一行 JSON：
 *   {"header":{"msgType":..., "others":{...}}, "payload":{"obj":"<消息内容JSON文本>"}}，
 *   发给所有已连接的客户端；无客户端连接时暂存，待有客户端连上后补发。
 *
 * 路由：
 * POST /verify VerificationRequest → {code, message, taskId}，随后推送 invoiceVerifyUploadResult；
 * POST /customs/check → {code, message, result:{taskId}}；GET /customs/result/{taskId} → {code, message, result:勾选结果}；
 * POST /invoice/entry → {code, message, result:{taskId}}；GET /invoice/entry/{taskId} → {code, message, result:入账结果}；
 * POST /push/{msgType} 请求体为消息内容 → 推送给已连接的客户端；
 * POST /bms/verify/feedback 保存 BMS 收到的反馈；GET 同一路径列出已收到的反馈。
 * 另由 DocumentRoutes 注册版式文件路由。
 */
package com.calnelor.stub.platform;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public final class PlatformStub {

    private static final Logger LOG = Logger.getLogger(PlatformStub.class.getName());

    static final ObjectMapper MAPPER = new ObjectMapper();

    private static final Set<String> AUTH_USES = Set.of("1", "3", "10", "30");

    private final HttpServer server;
    private final ServerSocket pushServer;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Ledger ledger = Ledger.load();
    private final List<Socket> clients = new ArrayList<>();
    private final List<String> pending = new ArrayList<>();
    private final Map<String, JsonNode> customsTasks = new ConcurrentHashMap<>();
    private final Map<String, JsonNode> entryTasks = new ConcurrentHashMap<>();
    private final List<JsonNode> bmsFeedbacks = new CopyOnWriteArrayList<>();

    private PlatformStub(int httpPort, int tcpPort) throws IOException {
        InetAddress local = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        pushServer = new ServerSocket(tcpPort, 50, local);
        server.createContext("/verify", exchange -> send(exchange, verify(readJson(exchange))));
        server.createContext("/customs/check", exchange -> send(exchange, customsCheck(readJson(exchange))));
        server.createContext("/customs/result/", exchange -> send(exchange, customsResult(lastSegment(exchange))));
        server.createContext("/invoice/entry", this::invoiceEntry);
        server.createContext("/push/", exchange -> send(exchange, pushMessage(lastSegment(exchange), readText(exchange))));
        server.createContext("/bms/verify/feedback", this::bmsFeedback);
        DocumentRoutes.register(server);
        server.setExecutor(executor);
    }

    /**
     * 在 127.0.0.1 上启动，端口为 0 时取空闲端口
     */
    public static PlatformStub start(int httpPort, int tcpPort) {
        try {
            PlatformStub stub = new PlatformStub(httpPort, tcpPort);
            stub.server.start();
            Thread acceptor = new Thread(stub::acceptClients, "platform-push-accept");
            acceptor.setDaemon(true);
            acceptor.start();
            LOG.info("platform stand-in: http://127.0.0.1:" + stub.httpPort() + " push tcp 127.0.0.1:" + stub.tcpPort());
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("platform stand-in cannot start", e);
        }
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 9800, args.length > 1 ? Integer.parseInt(args[1]) : 9801);
    }

    public int httpPort() {
        return server.getAddress().getPort();
    }

    public int tcpPort() {
        return pushServer.getLocalPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try {
            pushServer.close();
            synchronized (clients) {
                for (Socket client : clients) {
                    client.close();
                }
                clients.clear();
            }
        } catch (IOException e) {
            LOG.warning("close: " + e);
        }
    }

    // ---------------- 验真 ----------------

    private ObjectNode verify(JsonNode request) {
        if (Ledger.text(request, "invoiceNo").isEmpty()) {
            return fail("1", "发票号码不能为空");
        }
        String taskId = newTaskId();
        ObjectNode payload = ledger.verify(request);
        payload.put("taskId", taskId);
        Map<String, String> others = new LinkedHashMap<>();
        others.put("customerNo", Ledger.text(request, "systemOrig"));
        others.put("taskId", taskId);
        others.put("businessNo", Ledger.text(request, "invoiceCode") + Ledger.text(request, "invoiceNo"));
        others.put("serialNo", newTaskId());
        others.put("payLoadId", newTaskId());
        // 先应答任务ID，稍后推送结果
        executor.submit(() -> {
            Thread.sleep(200);
            push("invoiceVerifyUploadResult", others, MAPPER.writeValueAsString(payload));
            return null;
        });
        ObjectNode answer = MAPPER.createObjectNode().put("code", "0").put("message", "已受理");
        answer.put("taskId", taskId);
        return answer;
    }

    // ---------------- 海关缴款书勾选 ----------------

    private ObjectNode customsCheck(JsonNode request) {
        for (String field : new String[]{"customsPaymentNo", "taxNo", "authUse"}) {
            if (Ledger.text(request, field).isEmpty()) {
                return fail("1", field + "不能为空");
            }
        }
        String taskId = newTaskId();
        customsTasks.put(taskId, request);
        return ok(MAPPER.createObjectNode().put("taskId", taskId));
    }

    private ObjectNode customsResult(String taskId) {
        JsonNode request = customsTasks.get(taskId);
        if (request == null) {
            return fail("1", "任务不存在：" + taskId);
        }
        String authUse = Ledger.text(request, "authUse");
        boolean supported = AUTH_USES.contains(authUse);
        ObjectNode checkResult = MAPPER.createObjectNode()
                .put("customsPaymentNo", Ledger.text(request, "customsPaymentNo"))
                .put("authUse", authUse)
                .put("authResult", supported ? "1" : "-1")
                .put("authRemark", supported ? "勾选成功" : "不支持的勾选类型：" + authUse)
                .put("authTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
                .put("taxPeriod", Ledger.text(request, "taxPeriod"))
                .put("effectiveTaxAmount", Ledger.text(request, "effectiveTaxAmount"));
        ObjectNode result = MAPPER.createObjectNode().put("code", "1");
        result.putObject("result").put("taskFlag", true).set("checkResult", checkResult);
        return ok(result);
    }

    // ---------------- 发票入账 ----------------

    private void invoiceEntry(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            send(exchange, entryResult(lastSegment(exchange)));
            return;
        }
        JsonNode request = readJson(exchange);
        if (Ledger.text(request, "invoiceNo").isEmpty() || Ledger.text(request, "entryStatus").isEmpty()) {
            send(exchange, fail("1", "发票号码及入账状态不能为空"));
            return;
        }
        String taskId = newTaskId();
        entryTasks.put(taskId, request);
        send(exchange, ok(MAPPER.createObjectNode().put("taskId", taskId)));
    }

    private ObjectNode entryResult(String taskId) {
        JsonNode request = entryTasks.get(taskId);
        if (request == null) {
            return fail("1", "任务不存在：" + taskId);
        }
        boolean found = ledger.find(Ledger.text(request, "invoiceNo"), Ledger.text(request, "invoiceCode")) != null;
        ObjectNode result = ((ObjectNode) request.deepCopy()).put("taskId", taskId)
                .put("taskFlag", found).put("message", found ? "入账成功" : "查无此票");
        return ok(result);
    }

    // ---------------- 推送与BMS ----------------

    private ObjectNode pushMessage(String msgType, String obj) throws IOException {
        Map<String, String> others = new LinkedHashMap<>();
        others.put("customerNo", "janus");
        others.put("businessNo", newTaskId());
        others.put("serialNo", newTaskId());
        others.put("payLoadId", newTaskId());
        int delivered = push(msgType, others, obj);
        return ok(MAPPER.createObjectNode().put("msgType", msgType).put("clients", delivered));
    }

    private void bmsFeedback(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            send(exchange, MAPPER.valueToTree(bmsFeedbacks));
            return;
        }
        bmsFeedbacks.add(readJson(exchange));
        send(exchange, MAPPER.createObjectNode().put("code", "0").put("message", "接收成功"));
    }

    /**
     * 推送给所有已连接的客户端，返回送达的客户端数；没有客户端时暂存待补发
     */
    private int push(String msgType, Map<String, String> others, String obj) throws IOException {
        ObjectNode message = MAPPER.createObjectNode();
        ObjectNode header = message.putObject("header").put("msgType", msgType);
        header.set("others", MAPPER.valueToTree(others));
        message.putObject("payload").put("obj", obj);
        String line = MAPPER.writeValueAsString(message);
        LOG.info("push " + line);
        synchronized (clients) {
            if (clients.isEmpty()) {
                pending.add(line);
                return 0;
            }
            clients.removeIf(client -> !write(client, line));
            return clients.size();
        }
    }

    private void acceptClients() {
        while (!pushServer.isClosed()) {
            try {
                Socket client = pushServer.accept();
                executor.submit(() -> serveClient(client));
            } catch (IOException e) {
                LOG.fine("accept: " + e);
            }
        }
    }

    private void serveClient(Socket client) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
            LOG.info("push client connected, customerNo=" + reader.readLine());
            synchronized (clients) {
                clients.add(client);
                pending.removeIf(line -> write(client, line));
            }
            while (reader.readLine() != null) {
                // 客户端只发客户代码，其余内容忽略，读到结束即断开
            }
        } catch (IOException e) {
            LOG.fine("client: " + e);
        }
        synchronized (clients) {
            clients.remove(client);
        }
    }

    private static boolean write(Socket client, String line) {
        try {
            OutputStream out = client.getOutputStream();
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ---------------- 工具 ----------------

    static String newTaskId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static ObjectNode ok(JsonNode result) {
        ObjectNode answer = MAPPER.createObjectNode().put("code", "0").put("message", "成功");
        answer.set("result", result);
        return answer;
    }

    static ObjectNode fail(String code, String message) {
        return MAPPER.createObjectNode().put("code", code).put("message", message);
    }

    private static String lastSegment(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String readText(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static JsonNode readJson(HttpExchange exchange) throws IOException {
        String text = readText(exchange);
        return text.isBlank() ? MAPPER.createObjectNode() : MAPPER.readTree(text);
    }

    private static void send(HttpExchange exchange, JsonNode body) throws IOException {
        byte[] bytes = MAPPER.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
