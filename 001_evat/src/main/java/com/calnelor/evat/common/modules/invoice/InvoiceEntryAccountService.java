/*
 * Calls the integration platform to start invoice entry and to fetch its outcome: entryAccount
 * returns a result whose data carries the task id that getEntryAccountResule later looks up. Both
 * append a path to the JanusConfig base URL, log the raw body and let toJsonResult unwrap the
 * platform's code/message/result envelope. Exceptions become error results rather than being
 * thrown.
 */
package com.calnelor.evat.common.modules.invoice;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.evat.common.constant.consist.JanusConfig;
import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.invoiceEntryAccount.EntryAccountRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 通过集成平台进行发票入账及获取入账结果
 */
@Service
public class InvoiceEntryAccountService {
    private static final Logger log = LoggerFactory.getLogger(InvoiceEntryAccountService.class);

    @Autowired
    private JanusConfig janusConfig;

    /**
     * 发起入账，成功时 data 带 taskId
     */
    public JsonResult entryAccount(EntryAccountRequest request) {
        try {
            // The 60-second timeout bounds the call; a timeout or connection failure throws and
            // lands in the catch below.
            String body = HttpRequest.post(janusConfig.getUrl() + "/invoice/entry")
                    .body(JSON.toJSONString(request)).timeout(60000).execute().body();
            log.info("发票入账响应：{}", body);
            return toJsonResult(body);
        } catch (Exception e) {
            log.error("发票入账异常：", e);
            return JsonResult.error("发票入账异常：" + e.getMessage());
        }
    }

    /**
     * 按任务ID获取入账结果
     */
    public JsonResult getEntryAccountResule(String taskId) {
        try {
            String body = HttpRequest.get(janusConfig.getUrl() + "/invoice/entry/" + taskId).timeout(60000).execute().body();
            log.info("发票入账结果：{}", body);
            return toJsonResult(body);
        } catch (Exception e) {
            log.error("获取发票入账结果异常：", e);
            return JsonResult.error("获取发票入账结果异常：" + e.getMessage());
        }
    }

    private static JsonResult toJsonResult(String body) {
        JSONObject response = JSON.parseObject(body);
        // Only a code equal to JsonResult.SUCCESS counts as success; a null parse result or any
        // other code gives an error result.
        if (response == null || !JsonResult.SUCCESS.equals(response.getString("code"))) {
            return JsonResult.error(response == null ? "集成平台无响应" : response.getString("message"));
        }
        return JsonResult.data(response.getJSONObject("result"));
    }
}
