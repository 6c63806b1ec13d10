/*
 * Runs a real HTTP server on a free loopback port whose answers are set by each request. This
 * shows how Client.Post turns status code and body into a Tuple2, and how Result reads that pair.
 * The server and client are shared by all tests and stopped once at the end.
 */
package com.meltavan.signserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClientTest {
    static HttpServer server;
    static Client client;

    /** A server that answers each request with the code and body the request names. */
    @BeforeAll
    static void start() throws IOException {
        // Port 0 lets the system choose a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            JSONObject req = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = req.getString("body").getBytes(StandardCharsets.UTF_8);
            // The response code and exact body length are taken from the request's own "code" and
            // "body".
            exchange.sendResponseHeaders(req.getInt("code"), body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The client is built from the port actually bound, which is only known after the server
        // is created.
        client = new Client("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    static Tuple.Tuple2<Integer, JSONObject> answer(int code, String body) {
        // The context "/" matches any path, so "/echo" reaches the handler.
        return client.Post("/echo", new JSONObject().put("code", code).put("body", body));
    }

    @Test
    void jsonBodyIsParsed() {
        Tuple.Tuple2<Integer, JSONObject> ret = answer(200, "{\"status\":0,\"sealId\":\"s1\"}");
        assertEquals(200, ret._1);
        assertEquals("s1", ret._2.getString("sealId"));
    }

    @Test
    void nonJsonBodyIsWrappedAsData() {
        // A body that is not JSON is still returned, as the text value of "data".
        assertEquals("ok", answer(200, "ok")._2.getString("data"));
    }

    @Test
    void unauthorizedBodyIsParsed() {
        Tuple.Tuple2<Integer, JSONObject> ret = answer(401, "{\"status\":401}");
        assertEquals(401, ret._1);
        // A 401 body is kept, and Result takes its status from the body's status field.
        assertEquals(401, new Result(ret).getStatus());
    }

    @Test
    void otherStatusHasNoBody() {
        Tuple.Tuple2<Integer, JSONObject> ret = answer(500, "{\"status\":0}");
        assertEquals(500, ret._1);
        // A 500 body is dropped even though it holds status 0. With no body, Result falls back to
        // the HTTP code, so the answer cannot count as success.
        assertNull(ret._2);
        assertNotEquals(0, new Result(ret).getStatus());
    }

    @Test
    void failedConnectionIsStatusZeroAndNoSuccess() throws IOException {
        int port;
        // Binding a free port and closing it at once leaves a port with no listener, so the
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        Tuple.Tuple2<Integer, JSONObject> ret = new Client("http://127.0.0.1:" + port).Post("/echo", new JSONObject());
        // A failed connection gives code 0 and no body, which Result reports as -1.
        assertEquals(0, ret._1);
        assertNull(ret._2);
        assertNotEquals(0, new Result(ret).getStatus());
    }
}
