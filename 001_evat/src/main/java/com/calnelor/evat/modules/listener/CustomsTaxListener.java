/*
 * Handles TCP messages tagged "standard-customs-payment-sync-event". It first rejects any message
 * whose header others map is null or empty. Otherwise it turns the payload object into a string,
 * parses that string as JSON into a CustomsTaxResultResponse, and passes it to
 * TDxCustomsService.saveCustoms. It answers with an ok result holding an empty string.
 */
package com.calnelor.evat.modules.listener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.evat.common.constant.consist.SealedRecMessage;
import com.calnelor.evat.common.constant.consist.XReceiveMsgType;
import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.customs.CustomsTaxResultResponse;
import com.calnelor.evat.common.modules.tcp.BaseReceiveMsgServiceHandle;
import com.calnelor.evat.modules.service.TDxCustomsService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@XReceiveMsgType("standard-customs-payment-sync-event")
public class CustomsTaxListener extends BaseReceiveMsgServiceHandle {


    private static final Logger log = LoggerFactory.getLogger(CustomsTaxListener.class);

    @Autowired
    TDxCustomsService tDxCustomsService;

    @Override
    public JsonResult process(SealedRecMessage sealedRecMessage) {

        Map<String, String> othersMap = sealedRecMessage.getHeader().getOthers();
        // The map's contents are never read below; it only gates processing, and an empty map
        // returns the "others empty" error without touching the payload.
        if (othersMap == null || othersMap.size() < 1) {
            log.info("others empty . others={}", JacksonUtil.getInstance().toJson(othersMap));
            return JsonResult.error("others empty");
        }
        Object obj = sealedRecMessage.getPayload().getObj();
        // The payload is read through toString, so it must render as JSON text; a null payload
        // object throws NullPointerException here.
        String message = obj.toString();
        log.info("===> receive tcp customsPayment message . message={}", JacksonUtil.getInstance().toJson(message));

        //转为json对象
        JSONObject messageJson = JSONObject.parseObject(message);
        // Conversion goes through a JSONObject, so fastjson's field-name rules decide how JSON
        // keys land on CustomsTaxResultResponse.
        CustomsTaxResultResponse response = JSONObject.toJavaObject(messageJson, CustomsTaxResultResponse.class);

        log.info("={}", JSON.toJSONString(response));
        tDxCustomsService.saveCustoms(response);
        return JsonResult.ok("");
    }

}
