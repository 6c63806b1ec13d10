/*
 * Tests the synchronous verify endpoint through MockMvc, with VerifyService mocked so that
 * starting a verification always succeeds and returns a chosen task id. Each case then controls
 * what the service finds afterwards. The first case swaps the service's retryer so that a missing
 * result times out at once. The second case plants a result without invoice content in Redis under
 * the task's key. Both cases check only the response's code and message.
 */
package com.calnelor.evat.modules.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.verify.VerificationResponse;
import com.calnelor.evat.common.modules.verify.VerifyService;
import com.calnelor.evat.common.utils.RedisUtils;
import com.github.rholder.retry.Retryer;
import com.github.rholder.retry.RetryerBuilder;
import com.github.rholder.retry.StopStrategies;
import com.google.common.base.Predicates;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.http.MediaType;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

/**
 * 同步验真：发起成功之后取结果超时或处理出错，都以失败返回
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class InvoiceVerifyServiceImplTest {

    /**
     * Replaces the VerifyService bean in the test context, so no real verification is started;
     * sync stubs it again before every request.
     */
    @MockBean
    private VerifyService verifyService;

    @Autowired
    private InvoiceVerifyServiceImpl invoiceVerifyService;

    @Autowired
    private RedisUtils redisUtils;

    @Autowired
    private MockMvc mockMvc;

    /**
     * Stubs invoiceVerify to answer any argument with the given task id, posts a fixed invoice
     * number to the sync endpoint and returns the response's [code, message].
     */
    private List<String> sync(String taskId) throws Exception {
        when(verifyService.invoiceVerify(any())).thenReturn(JsonResult.data(taskId));
        // Decoding explicitly as UTF-8 keeps the Chinese messages intact, whatever encoding the
        // mock response declares.
        String content = mockMvc.perform(post("/janus/verify/sync").contentType(MediaType.APPLICATION_JSON).content("{\"invoiceNo\":\"12345678\"}"))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        JSONObject result = JSON.parseObject(content);
        return Arrays.asList(result.getString("code"), result.getString("message"));
    }

    @Test
    void startedVerificationThatFailsLaterIsAFailure() throws Exception {
        // 结果一直未到：只等一次即超时
        Retryer<Boolean> retryer = invoiceVerifyService.retryer;
        // Retries while the result is false but stops after the first attempt, so a result that
        // never arrives is given up on immediately instead of after the full wait.
        invoiceVerifyService.retryer = RetryerBuilder.<Boolean>newBuilder().retryIfResult(Predicates.equalTo(false))
                .withStopStrategy(StopStrategies.stopAfterAttempt(1)).build();
        try {
            // The nanoTime suffix gives a task id that no earlier run can have left a Redis entry
            // for.
            assertEquals(Arrays.asList("1", "获取验真结果超时，请稍后重试。"), sync("T-NEVER-" + System.nanoTime()));
        } finally {
            // Restores the original retryer even if the assertion fails, because the service bean
            // is shared by every test that uses the same Spring context.
            invoiceVerifyService.retryer = retryer;
        }

        // 结果已到却没有发票内容
        String taskId = "T-EMPTY-" + System.nanoTime();
        // A success code with no invoice data: the result has arrived but holds nothing to save.
        VerificationResponse<VerificationResponse.VerificationResult> empty = new VerificationResponse<>();
        empty.setCode(VerificationResponse.CODE_SUCCESS);
        redisUtils.set("hub_verify_result::" + taskId, empty, 60);
        // Expects the "failed to start" message rather than the timeout message, so an empty
        // result is told apart from a missing one.
        assertEquals(Arrays.asList("1", "发起验真失败，请稍后重试。"), sync(taskId));
    }
}
