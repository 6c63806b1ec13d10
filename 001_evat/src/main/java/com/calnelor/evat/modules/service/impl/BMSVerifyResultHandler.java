/*
 * Turns an incoming sealed verification message into a signed feedback request and POSTs it to the
 * configured BMS URL. execute parses the payload with fastjson into a VerificationResponse, fills
 * a BMSCheckResponse envelope and then picks the param. On success the param carries the invoice
 * main fields and details with code "0", but a -1 param replaces it when any goods tax number has
 * a mapping row and the remark is empty. On failure the param is -1 with the upstream message. The
 * signature is computed last, and every exception is logged rather than thrown.
 */
package com.calnelor.evat.modules.service.impl;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.evat.common.constant.consist.SealedRecMessage;
import com.calnelor.evat.common.constant.enums.InvoiceTypeEnum;
import com.calnelor.evat.common.domain.bms.BmsFeedbackConfig;
import com.calnelor.evat.common.domain.verify.BMSCheckResponse;
import com.calnelor.evat.common.domain.verify.InvoiceDetail;
import com.calnelor.evat.common.domain.verify.InvoiceMain;
import com.calnelor.evat.common.domain.verify.VerificationResponse;
import com.calnelor.evat.common.entity.TInvoiceTaxMappingEntity;
import com.calnelor.evat.common.utils.SignUtils;
import com.calnelor.evat.modules.service.TInvoiceTaxMappingService;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class BMSVerifyResultHandler {
    private static final Logger log = LoggerFactory.getLogger(BMSVerifyResultHandler.class);

    @Autowired
    public BmsFeedbackConfig bmsFeedbackConfig;

    @Autowired
    public TInvoiceTaxMappingService invoiceTaxMappingService;

    @Value("${spring.application.name}")
    public String appName;

    /**
     * Never throws: parse, lookup, signing and HTTP failures all end in the catch block, so a
     * failed callback shows up only in the error log.
     */
    public void execute(SealedRecMessage sealRecMsg) {
        try {
            // A null payload or payload object throws a NullPointerException here, which is caught
            // below.
            String payload = sealRecMsg.getPayload().getObj().toString();
            log.info("===> receive tcp invoice verify message, message={}", JacksonUtil.getInstance().toJson(payload));
            // The anonymous TypeReference keeps the generic type, so getResult() is typed as
            // VerificationResult rather than a raw JSON object.
            VerificationResponse<VerificationResponse.VerificationResult> verificationResponse = JSON.parseObject(payload, new TypeReference<VerificationResponse<VerificationResponse.VerificationResult>>() {
            });
            BMSCheckResponse bmsCheckResponse = new BMSCheckResponse();
            // source and appName both carry the application name; the timestamp is epoch
            // milliseconds as a string.
            bmsCheckResponse.setSource(appName);
            bmsCheckResponse.setTimestamp(String.valueOf(System.currentTimeMillis()));
            bmsCheckResponse.setFormat("json");
            bmsCheckResponse.setAppName(appName);
            bmsCheckResponse.setVersion("1.0");
            if (verificationResponse.isOK()) {
                BMSCheckResponse.Param param = new BMSCheckResponse.Param();
                // Copies same-named properties from the invoice main onto the param; a null result
                // or invoice main fails here.
                BeanUtils.copyProperties(verificationResponse.getResult().getInvoiceMain(), param);
                // The invoice type is replaced only when the enum knows a result code for it;
                // otherwise the copied value is sent unchanged.
                InvoiceTypeEnum.getResultCode(param.getInvoiceType()).ifPresent(resultCode -> param.setInvoiceType(resultCode));
                param.setItems(verificationResponse.getResult().getInvoiceDetails());
                param.setCode("0");
                param.setTaskId(verificationResponse.getTaskId());
                bmsCheckResponse.setParam(param);

                // 商品税收编码命中特殊行业映射时，备注栏不能为空
                List<InvoiceDetail> invoiceDetails = verificationResponse.getResult().getInvoiceDetails();
                InvoiceMain invoiceMain = verificationResponse.getResult().getInvoiceMain();
                // Distinct goods tax numbers, e.g. [A, A, B] gives [A, B]. A null details list
                // gives none.
                List<String> goodsTaxNoList = invoiceDetails == null ? Collections.emptyList() : invoiceDetails.stream().map(InvoiceDetail::getGoodsTaxNo).distinct().collect(Collectors.toList());
                // No lines, no goods tax numbers to look up.
                List<TInvoiceTaxMappingEntity> invoiceTaxMappingList = goodsTaxNoList.isEmpty() ? Collections.emptyList() : invoiceTaxMappingService.list(new LambdaQueryWrapper<TInvoiceTaxMappingEntity>()
                        .in(TInvoiceTaxMappingEntity::getGoodsTaxNo, goodsTaxNoList));
                // Rejection needs both a mapping hit and an empty remark. Example: details with
                // tax numbers [A, B] and a mapping row for B, with a null or "" remark, give code
                // -1; the same invoice with a remark keeps the success param.
                if (CollectionUtils.isNotEmpty(invoiceTaxMappingList)) {
                    if (StringUtils.isEmpty(invoiceMain.getRemark())) {
                        // Replaces the success param built above, so the signature below covers
                        // this rejection.
                        bmsCheckResponse.setParam(new BMSCheckResponse.Param("-1", "特殊行业发票备注栏不能为空", verificationResponse.getTaskId()));
                    }
                }

            } else {
                bmsCheckResponse.setParam(new BMSCheckResponse.Param("-1", verificationResponse.getMessage(), verificationResponse.getTaskId()));
            }
            // Must run after every setParam call, because the serialized param is part of the
            // signature; changing the param later would send a sign that does not match.
            bmsCheckResponse.setSign(SignUtils.getSign(bmsCheckResponse.getAppName(), bmsCheckResponse.getSource(), bmsCheckResponse.getTimestamp(), bmsCheckResponse.getFormat(), bmsCheckResponse.getVersion(), JSON.toJSONString(bmsCheckResponse.getParam()), bmsFeedbackConfig.getAppSecret()));

            String data = JSON.toJSONString(bmsCheckResponse);
            log.info("验真结果反馈BMS：url={},data={}", bmsFeedbackConfig.getBmsVerifyFeedbackUrl(), data);
            // Hutool POST with the JSON envelope as body; the response body is only logged, never
            // checked.
            String result = HttpRequest.post(bmsFeedbackConfig.getBmsVerifyFeedbackUrl()).body(data).execute().body();
            log.info("BMS获取验真结果响应：{}", result);
        } catch (Exception e) {
            log.error("验真结果回调BMS异常：", e);
        }
    }

}
