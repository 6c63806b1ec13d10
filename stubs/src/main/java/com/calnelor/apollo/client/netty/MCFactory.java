/*
 * 替代库：集成平台的 TCP 客户端。连接 host:port，先发一行客户代码，之后每读到一行 JSON 消息就交给
 * 所有已注册的监听器；连不上或断开时在后台每两秒重试。
 */
package com.calnelor.apollo.client.netty;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MCFactory {

    private static final Logger LOG = Logger.getLogger(MCFactory.class.getName());

    private static final long RETRY_MILLIS = 2000;

    private final String customerNo;
    private final String host;
    private final int port;
    private final List<IMessageListener> listeners = new CopyOnWriteArrayList<>();

    private MCFactory(String customerNo, String host, int port) {
        this.customerNo = customerNo;
        this.host = host;
        this.port = port;
    }

    /**
     * Creates a client and starts its connection thread.
     */
    public static MCFactory getInstance(String customerNo, String host, int port) {
        MCFactory factory = new MCFactory(customerNo, host, port);
        Thread thread = new Thread(factory::run, "mc-client-" + customerNo);
        thread.setDaemon(true);
        thread.start();
        return factory;
    }

    public void registerListener(IMessageListener listener) {
        listeners.add(listener);
    }

    private void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try (Socket socket = new Socket(host, port)) {
                OutputStream out = socket.getOutputStream();
                out.write((customerNo + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                LOG.info("connected to " + host + ":" + port + " as " + customerNo);
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.isBlank()) {
                        dispatch(line);
                    }
                }
                LOG.info("connection to " + host + ":" + port + " closed");
            } catch (Exception e) {
                LOG.log(Level.FINE, "cannot reach " + host + ":" + port + ", retrying", e);
            }
            try {
                Thread.sleep(RETRY_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void dispatch(String message) {
        for (IMessageListener listener : listeners) {
            try {
                listener.onMessage(message);
            } catch (RuntimeException e) {
                LOG.log(Level.WARNING, "listener failed", e);
            }
        }
    }
}
