/*
 * Handles "invoiceVerifyUploadResult" messages. After requiring a non-empty header others map, it
 * reads customerNo as the system origin and taskId, then parses the payload into a
 * VerificationResponse. The parsed response is cached in Redis under a key built from taskId. For
 * OK responses it runs invoice verification handling and then saves or updates the checked-invoice
 * record. Last, for the Walmart BMS origin, it hands the raw message to BMSVerifyResultHandler.
 */
package com.calnelor.evat.modules.listener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.evat.common.constant.consist.SealedRecMessage;
import com.calnelor.evat.common.constant.consist.XReceiveMsgType;
import com.calnelor.evat.common.constant.enums.SystemOrigEnum;
import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.verify.VerificationResponse;
import com.calnelor.evat.common.modules.tcp.BaseReceiveMsgServiceHandle;
import com.calnelor.evat.common.modules.verify.VerifyService;
import com.calnelor.evat.common.utils.RedisUtils;
import com.calnelor.evat.modules.service.InvoiceVerifyService;
import com.calnelor.evat.modules.service.TDxRecordInvoiceService;
import com.calnelor.evat.modules.service.impl.BMSVerifyResultHandler;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@XReceiveMsgType("invoiceVerifyUploadResult")
public class VerifyResultListener extends BaseReceiveMsgServiceHandle {

    private static final Logger log = LoggerFactory.getLogger(VerifyResultListener.class);

    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private VerifyService verifyService;
    @Autowired
    private InvoiceVerifyService invoiceVerifyService;

    @Autowired
    private TDxRecordInvoiceService tDxRecordInvoiceService;

    @Autowired
    BMSVerifyResultHandler bmsVerifyResultHandler;

    @Override
    public JsonResult process(SealedRecMessage sealedRecMessage) {

        Map<String, String> othersMap = sealedRecMessage.getHeader().getOthers();
        if (othersMap == null || othersMap.size() < 1) {
            log.info("others empty . others={}", JacksonUtil.getInstance().toJson(othersMap));
            return JsonResult.error("others empty");
        }

        // businessNo, payLoadId and serialNo are only logged here and are not used anywhere else
        // in this method.
        log.info("invoiceVerifyUploadResult businessNo={},payLoadId={},serialNo={}", othersMap.get("businessNo"), othersMap.get("payLoadId"), othersMap.get("serialNo"));

        // A missing taskId is concatenated as the text "null", giving the key
        // "hub_verify_result::null".
        String systemOrig = othersMap.get("customerNo");
        String taskId = othersMap.get("taskId");

        Object obj = sealedRecMessage.getPayload().getObj();

        String message = obj.toString();

        //parse JSON
        VerificationResponse<VerificationResponse.VerificationResult> response = JSON.parseObject(message, new TypeReference<VerificationResponse<VerificationResponse.VerificationResult>>() {
        });

        //存入redis
        String key = "hub_verify_result::" + taskId;
        // Caching happens before the status check, so failed responses are cached under the task
        // key as well.
        redisUtils.set(key, response, 10L);

        VerificationResponse.VerificationResult result = response.getResult();

        // Verification handling runs before persistence, and both run only for OK responses.
        if (response.isOK()) {
            //发票校验
            verifyService.invoiceVerifyHandle(result);
            //发票查验入库
            tDxRecordInvoiceService.verifySaveOrUpdate(result);
        }

        //Walmart BMS回调处理
        if (SystemOrigEnum.WALMART_BMS.getSystemOrig().equalsIgnoreCase(systemOrig)) {
            // The handler receives the original message rather than the parsed response, so it
            // does its own reading of the payload.
            bmsVerifyResultHandler.execute(sealedRecMessage);
        }

        return JsonResult.ok("");
    }

}
