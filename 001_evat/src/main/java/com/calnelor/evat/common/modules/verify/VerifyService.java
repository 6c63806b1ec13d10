/*
 * Starts invoice verification on the integration platform and prepares verification results for
 * later use. invoiceVerify posts the request and returns only the task id. The result itself
 * arrives separately and is passed through invoiceVerifyHandle, which normalizes it in place.
 */
package com.calnelor.evat.common.modules.verify;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.calnelor.evat.common.constant.consist.JanusConfig;
import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.verify.InvoiceDetail;
import com.calnelor.evat.common.domain.verify.VerificationRequest;
import com.calnelor.evat.common.domain.verify.VerificationResponse;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 通过集成平台发起发票验真，验真结果由TCP推送（invoiceVerifyUploadResult）
 */
@Service
public class VerifyService {
    private static final Logger log = LoggerFactory.getLogger(VerifyService.class);

    @Autowired
    private JanusConfig janusConfig;

    /**
     * 发起验真，成功时 data 为任务ID
     */
    public JsonResult invoiceVerify(VerificationRequest verificationRequest) {
        try {
            String url = janusConfig.getUrl() + "/verify";
            String body = HttpRequest.post(url).body(JSON.toJSONString(verificationRequest)).timeout(60000).execute().body();
            log.info("发起验真响应：{}", body);
            VerificationResponse response = JSON.parseObject(body, VerificationResponse.class);
            // isOK on the bound VerificationResponse decides success; a null parse result or a
            // failed status returns an error with the platform message.
            if (response == null || !response.isOK()) {
                return JsonResult.error(response == null ? "发起验真无响应" : response.getMessage());
            }
            return JsonResult.data(response.getTaskId());
        } catch (Exception e) {
            log.error("发起验真异常：", e);
            return JsonResult.error("发起验真异常：" + e.getMessage());
        }
    }

    /**
     * 验真结果预处理：明细为空时置为空列表，税率去掉百分号只留数值
     */
    public void invoiceVerifyHandle(VerificationResponse.VerificationResult verificationResult) {
        if (verificationResult == null) {
            return;
        }
        // Replacing a null detail list with an empty one lets the loop below and later callers
        // iterate without a null check.
        if (verificationResult.getInvoiceDetails() == null) {
            verificationResult.setInvoiceDetails(new ArrayList<>());
        }
        for (InvoiceDetail invoiceDetail : verificationResult.getInvoiceDetails()) {
            if (invoiceDetail.getTaxRate() != null) {
                // Every percent sign is removed and the remainder trimmed, so "13%" becomes "13"
                // and " 9 % " becomes "9"; null rates are left as they are.
                invoiceDetail.setTaxRate(invoiceDetail.getTaxRate().replace("%", "").trim());
            }
        }
    }
}
