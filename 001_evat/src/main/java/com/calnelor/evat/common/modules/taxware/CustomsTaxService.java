/*
 * Starts customs payment-voucher check authentication on the integration platform and fetches its
 * result: check returns the platform result holding the task id, and checkResult looks that id up.
 * Both log the raw body, unwrap the code/message/result envelope in toJsonResult and report
 * exceptions as error results rather than throwing.
 */
package com.calnelor.evat.common.modules.taxware;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.evat.common.constant.consist.JanusConfig;
import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.customs.CustomsTaxCheckRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 通过集成平台进行海关缴款书勾选认证及获取认证结果
 */
@Service
public class CustomsTaxService {
    private static final Logger log = LoggerFactory.getLogger(CustomsTaxService.class);

    @Autowired
    private JanusConfig janusConfig;

    /**
     * 发起勾选认证，成功时 data 带 taskId
     */
    public JsonResult check(CustomsTaxCheckRequest customsTaxCheckRequest) {
        try {
            String body = HttpRequest.post(janusConfig.getUrl() + "/customs/check")
                    .body(JSON.toJSONString(customsTaxCheckRequest)).timeout(60000).execute().body();
            log.info("海关缴款书勾选响应：{}", body);
            return toJsonResult(body);
        } catch (Exception e) {
            log.error("海关缴款书勾选异常：", e);
            return JsonResult.error("海关缴款书勾选异常：" + e.getMessage());
        }
    }

    /**
     * 获取勾选认证结果，成功时 data 为结果的JSON文本
     */
    public JsonResult checkResult(String taskId) {
        try {
            String body = HttpRequest.get(janusConfig.getUrl() + "/customs/result/" + taskId).timeout(60000).execute().body();
            log.info("海关缴款书勾选结果：{}", body);
            JsonResult jsonResult = toJsonResult(body);
            // On success the result object is re-serialized to a JSON string, so callers of
            // checkResult get text in data while check returns the object itself.
            if (jsonResult.isSuccess()) {
                jsonResult.setData(JSON.toJSONString(jsonResult.getData()));
            }
            return jsonResult;
        } catch (Exception e) {
            log.error("获取海关缴款书勾选结果异常：", e);
            return JsonResult.error("获取海关缴款书勾选结果异常：" + e.getMessage());
        }
    }

    private static JsonResult toJsonResult(String body) {
        JSONObject response = JSON.parseObject(body);
        // Success needs the code to equal JsonResult.SUCCESS; a null parse result or any other
        // code gives an error with the platform message.
        if (response == null || !JsonResult.SUCCESS.equals(response.getString("code"))) {
            return JsonResult.error(response == null ? "集成平台无响应" : response.getString("message"));
        }
        return JsonResult.data(response.getJSONObject("result"));
    }
}
