/*
 * Base class for Spring Boot tests that need the integration platform. A single stub is started in
 * a static field, and DynamicPropertySource points the app's HTTP, TCP push and BMS feedback
 * settings at it before the context starts. Subclasses call the app through postJson and getJson
 * and poll for asynchronous effects with waitFor.
 */
package com.calnelor.evat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.stub.platform.PlatformStub;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * 需要集成平台的测试基类：进程内启动一次平台替身（空闲端口），HTTP 地址、TCP 推送及 BMS 反馈地址都指向它
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
public abstract class PlatformTestBase {

    /**
     * Ports of 0 let the system pick free ports. The static stub starts when the class loads and
     * is shared by every subclass.
     */
    protected static final PlatformStub PLATFORM = PlatformStub.start(0, 0);

    protected static final String PLATFORM_URL = "http://127.0.0.1:" + PLATFORM.httpPort();

    @Autowired
    protected MockMvc mockMvc;

    @DynamicPropertySource
    static void platformProperties(DynamicPropertyRegistry registry) {
        registry.add("calnelor.janus.url", () -> PLATFORM_URL);
        registry.add("calnelor.janus.tcp.open", () -> "true");
        registry.add("calnelor.janus.tcp.host", () -> "127.0.0.1");
        registry.add("calnelor.janus.tcp.port", PLATFORM::tcpPort);
        registry.add("calnelor.janus.tcp.customerNo", () -> "evat-test");
        registry.add("bms.bms-verify-feedback-url", () -> PLATFORM_URL + "/bms/verify/feedback");
    }

    /**
     * POST JSON（body 为 null 时不带请求体），返回解析后的应答
     */
    protected JSONObject postJson(String url, Object body) throws Exception {
        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.post(url).contentType(MediaType.APPLICATION_JSON);
        // A String body is sent as-is, so a test can post a bare task ID. Any other body is
        // serialized by fastjson, and null sends no content.
        return perform(body == null ? request : request.content(body instanceof String ? (String) body : JSON.toJSONString(body)));
    }

    protected JSONObject getJson(String url) throws Exception {
        return perform(MockMvcRequestBuilders.get(url));
    }

    private JSONObject perform(MockHttpServletRequestBuilder request) throws Exception {
        // The body is decoded as UTF-8 so that Chinese messages compare correctly. A body that is
        // not a JSON object fails to parse here.
        return JSON.parseObject(mockMvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /**
     * 等待推送等异步处理完成，最多 10 秒
     */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 100 times with 100 ms sleeps, about 10 seconds. One last check follows, so
        // a condition met during the final sleep still counts; false means the wait timed out.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }
}
