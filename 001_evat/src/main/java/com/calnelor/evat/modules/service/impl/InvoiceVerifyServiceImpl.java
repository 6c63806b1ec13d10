/*
 * Runs an invoice verification and waits for its outcome. invoiceVerifySync starts a verification
 * through VerifyService, whose data is the task id. It then polls Redis under
 * "hub_verify_result::" plus that id until a cached VerificationResponse appears or the retryer
 * gives up. A successful response is checked against the goods tax mapping: a mapped goods tax
 * number with an empty remark is rejected. Otherwise the result goes to invoiceVerifyHandle and is
 * returned on the original JsonResult.
 */
package com.calnelor.evat.modules.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.github.rholder.retry.RetryException;
import com.github.rholder.retry.Retryer;
import com.github.rholder.retry.RetryerBuilder;
import com.github.rholder.retry.StopStrategies;
import com.github.rholder.retry.WaitStrategies;
import com.google.common.base.Predicates;
import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.verify.InvoiceDetail;
import com.calnelor.evat.common.domain.verify.InvoiceMain;
import com.calnelor.evat.common.domain.verify.VerificationRequest;
import com.calnelor.evat.common.domain.verify.VerificationResponse;
import com.calnelor.evat.common.entity.TInvoiceTaxMappingEntity;
import com.calnelor.evat.common.modules.verify.VerifyService;
import com.calnelor.evat.common.utils.RedisUtils;
import com.calnelor.evat.modules.service.InvoiceVerifyService;
import com.calnelor.evat.modules.service.TInvoiceTaxMappingService;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class InvoiceVerifyServiceImpl implements InvoiceVerifyService {
    private static final Logger log = LoggerFactory.getLogger(InvoiceVerifyServiceImpl.class);
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private VerifyService verifyService;
    @Autowired
    private TInvoiceTaxMappingService invoiceTaxMappingService;

    /**
     * Retries while the callable returns false or throws, waiting a random time of up to 3 seconds
     * between attempts. It stops once 60 seconds have passed since the first attempt and then
     * throws RetryException. Example: a result stored after 10 s is picked up within a few polls,
     * while one that never appears ends in RetryException after about 60 s.
     */
    Retryer<Boolean> retryer = RetryerBuilder.<Boolean>newBuilder()
            .retryIfException()
            .retryIfRuntimeException()
            .retryIfExceptionOfType(Exception.class)
            .retryIfException(Predicates.equalTo(new Exception()))
            .retryIfResult(Predicates.equalTo(false))
            .withWaitStrategy(WaitStrategies.randomWait(3, TimeUnit.SECONDS))
            .withStopStrategy(StopStrategies.stopAfterDelay(60, TimeUnit.SECONDS))
            .build();


    @Override
    public JsonResult invoiceVerifySync(VerificationRequest verificationRequest) {
        // Starts as an error. After a successful start it holds the task id, so the exception
        // paths below replace it with an error.
        JsonResult jsonResult = JsonResult.error();
        try {
            // A failed start is returned unchanged; a successful one must carry a String task id,
            // and any other data type throws ClassCastException, reported below as a failed start.
            jsonResult = verifyService.invoiceVerify(verificationRequest);
            if (jsonResult.isFail()) {
                return jsonResult;
            }

            String taskId = (String) jsonResult.getData();
            String key = "hub_verify_result::" + taskId;
            // A mutable holder is needed because the lambda cannot reassign a local; each poll
            // that finds the key writes the data and success code into it.
            JsonResult<VerificationResponse<VerificationResponse.VerificationResult>> finalJsonResult = JsonResult.error("获取验真结果失败。");
            Callable<Boolean> callable = () -> {
                try {
                    // Checking existence first makes a missing key a plain retry rather than an
                    // exception.
                    boolean isExists = redisUtils.hasKey(key);
                    log.debug("获取验真结果,key={},exists={}", key, isExists);
                    if (!isExists) {
                        return false;
                    }
                    // A cached value of another class fails this cast, and the catch turns it into
                    // another retry.
                    VerificationResponse<VerificationResponse.VerificationResult> cachedResponse = (VerificationResponse<VerificationResponse.VerificationResult>) redisUtils.get(key);
                    finalJsonResult.setData(cachedResponse);
                    finalJsonResult.setCode(JsonResult.SUCCESS);
                    log.info("={}", JSON.toJSONString(cachedResponse));
                    return true;
                } catch (Exception e) {
                    log.error("error=", e);
                    finalJsonResult.setMessage(e.getMessage());
                    return false;
                }
            };

            // Blocks the calling thread for up to about 60 seconds; running out of retries throws
            // RetryException, handled below.
            retryer.call(callable);
            if (finalJsonResult.isFail()) {
                return finalJsonResult;
            }


            VerificationResponse<VerificationResponse.VerificationResult> verificationResponse = finalJsonResult.getData();
            // An upstream failure is passed through with its own code and message instead of a
            // generic error.
            if (!verificationResponse.isOK()) {
                return JsonResult.error(verificationResponse.getCode(), verificationResponse.getMessage());
            }
            // 校验逻辑
            VerificationResponse.VerificationResult verificationResult = finalJsonResult.getData().getResult();
            InvoiceMain invoiceMain = verificationResult.getInvoiceMain();
            List<InvoiceDetail> invoiceDetails = verificationResult.getInvoiceDetails();
            // Invoices without detail lines skip the mapping query and go straight to handling.
            if (!CollectionUtils.isEmpty(invoiceDetails)) {
                List<String> goodsTaxNos = invoiceDetails.stream().map(InvoiceDetail::getGoodsTaxNo).distinct().collect(Collectors.toList());
                List<TInvoiceTaxMappingEntity> invoiceTaxMappingList = invoiceTaxMappingService.list(new LambdaQueryWrapper<TInvoiceTaxMappingEntity>()
                        .in(TInvoiceTaxMappingEntity::getGoodsTaxNo, goodsTaxNos));
                // Example: tax numbers [A, B] with B mapped and a null or "" remark return FAIL; a
                // non-empty remark lets the invoice through.
                if (!CollectionUtils.isEmpty(invoiceTaxMappingList) && StringUtils.isEmpty(invoiceMain.getRemark())) {
                    log.info("特殊行业发票备注栏不能为空{},{}", invoiceMain.getInvoiceNo(), invoiceMain.getInvoiceCode());
                    return JsonResult.error(JsonResult.FAIL, "特殊行业发票备注栏不能为空");
                }
            }
            // Runs only after every check passes, so rejected or failed verifications never reach
            // invoiceVerifyHandle.
            verifyService.invoiceVerifyHandle(verificationResult);
            // Reuses the JsonResult from the start call, replacing the task id in its data with
            // the verification result.
            jsonResult.setData(verificationResult);
            jsonResult.setCode(JsonResult.SUCCESS);
        } catch (RetryException e) {
            jsonResult = JsonResult.error("获取验真结果超时，请稍后重试。");
            log.error("error={}", e.getMessage());
        } catch (Exception e) {
            jsonResult = JsonResult.error("发起验真失败，请稍后重试。");
            log.error("error={}", e.getMessage());
        }
        return jsonResult;
    }
}
