/*
 * Posts JSON bodies over HTTP to one host fixed at construction and turns each reply into a status
 * code paired with a JSONObject. The constructor parses the URL prefix into a HostConfiguration
 * and sizes a connection manager that all threads share. Post lazily gives each calling thread its
 * own HttpClient on that manager, and all calls share one HttpState. readBody drains the response
 * stream into bytes, and Post decides by status code whether and how to parse them.
 */
package com.meltavan.signserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;

public class Client {
    /**
     * Holds one HttpClient per thread, created on that thread's first Post and reused for its
     * later calls.
     */
    private ThreadLocal<HttpClient> httpClients = new ThreadLocal<>();
    private MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
    /**
     * Shared by every request from every thread, so cookies or credentials stored by one call are
     * seen by all later calls.
     */
    private HttpState httpState = new HttpState();
    private HostConfiguration hostConfiguration;

    private static Log log = LogFactory.getLog(Client.class);

    public Client(String prefix) {
        try {
            // Passing false marks the prefix as not yet escaped. Only its scheme, host and port
            // are used; any path in it plays no part.
            URI uri = new URI(prefix, false);
            String scheme = uri.getScheme();
            // An unsupported scheme makes getProtocol throw, and the catch below turns that into
            // IllegalArgumentException.
            Protocol protocol = Protocol.getProtocol(scheme);
            String host = uri.getHost();
            int port = uri.getPort();
            hostConfiguration = new HostConfiguration();
            hostConfiguration.setHost(host, port, protocol);
            HttpConnectionManagerParams params = connectionManager.getParams();
            // Timeouts are in milliseconds: 5 s to connect and 10 s of read inactivity. Up to 50
            // connections are pooled, and all of them may go to the one host.
            params.setConnectionTimeout(5000);
            params.setSoTimeout(10000);
            params.setMaxTotalConnections(50);
            params.setDefaultMaxConnectionsPerHost(50);
            // Each pooled connection is checked before reuse, so requests are not sent on
            // connections the server has already closed.
            params.setStaleCheckingEnabled(true);
        } catch (Exception ex) {
            // Any parse or setup failure is reported with the offending prefix, so a bad prefix
            // fails at construction rather than on the first Post.
            throw new IllegalArgumentException("Bad url prefix: " + prefix, ex);
        }
    }

    /**
     * Returns an empty array when there is no body stream. The stream is not closed here; Post
     * releases the connection afterwards.
     */
    public byte[] readBody(PostMethod post) throws IOException {
        InputStream in = post.getResponseBodyAsStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
        if (in == null) {
            return out.toByteArray();
        }
        int n = 0;
        byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 at end of stream, so the whole body is
        // held in memory.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.close();
        return out.toByteArray();
    }

    public Tuple.Tuple2<Integer, JSONObject> Post(String url, JSONObject json) {
        PostMethod post = new PostMethod(url);
        try {
            HttpClient client = httpClients.get();
            if (client == null) {
                // All per-thread clients share connectionManager, so the limit of 50 connections
                // applies across threads.
                client = new HttpClient(connectionManager);
                client.getParams().setContentCharset("UTF-8");
                client.getParams().setHttpElementCharset("UTF-8");
                httpClients.set(client);
            }
            // A null json sends the POST with no request body.
            if (json != null) {
                String jsonStr = json.toString();
                RequestEntity entity = new StringRequestEntity(jsonStr, "application/json", "UTF-8");
                post.setRequestEntity(entity);
            }
            // Passing hostConfiguration lets url be a path; the host, port and scheme then come
            // from the prefix given to the constructor.
            client.executeMethod(hostConfiguration, post, httpState);
            int code = post.getStatusCode();
            switch (code) {
                case HttpStatus.SC_OK: {
                    byte[] bs = readBody(post);
                    String jsonStr;
                    // A body that is not a JSON object is wrapped as {"data": body}
                    if (bs.length == 0 || bs[0] != '{') {
                        // For example, a body of ok becomes {"data":"ok"}, and an empty body
                        // becomes {"data":""}. Only the first byte is checked, so whitespace
                        // before { also leads to wrapping.
                        jsonStr = new String(bs, "utf-8");
                        jsonStr = new JSONObject().put("data", jsonStr).toString();
                    } else {
                        jsonStr = new String(bs, "utf-8");
                    }
                    // A body that starts with { but is not valid JSON makes the JSONObject
                    // constructor throw JSONException. That exception is not caught here and
                    // leaves Post after the finally block runs.
                    return Tuple.tuple(code, new JSONObject(jsonStr));
                }
                // A 401 body is parsed as it stands, without the wrapping step, so anything other
                // than a JSON object throws JSONException.
                case HttpStatus.SC_UNAUTHORIZED: {
                    byte[] bs = readBody(post);
                    String jsonStr = new String(bs, "utf-8");
                    return Tuple.tuple(code, new JSONObject(jsonStr));
                }
            }
            // Every other status, including other 2xx codes, is logged and returned with a null
            // object.
            log.error(url + " ret code " + code);
            return Tuple.tuple(code, null);
        } catch (HttpException e) {
            // HTTP protocol and I/O failures are printed and fall through to the status-0 result.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including uncaught exceptions, so the connection goes back
            // to connectionManager.
            post.releaseConnection();
        }
        // Status 0 with a null object means HttpException or IOException was thrown, whether while
        // sending or while reading the body.
        return Tuple.tuple(0, null);
    }
}
