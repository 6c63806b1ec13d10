/*
 * Drives PDF invoice recognition on the integration platform in two steps: pdfDiscern starts a job
 * and returns its task id, and pdfDiscernQuery fetches results for one or more ids.
 * pdfDiscernQuerySync repeats the query until no result is still processing, and pdfDiscernSync
 * chains the start and the waiting into one blocking call. All HTTP goes through post, which
 * unwraps the platform envelope and turns exceptions into error results, so every public method
 * reports failure only through JsonResult.
 */
package com.calnelor.evat.common.modules.pdf;

import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.evat.common.constant.consist.JanusConfig;
import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.pdfDiscern.DiscernRequest;
import com.calnelor.evat.common.domain.pdfDiscern.DiscernResult;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 通过集成平台识别PDF发票：发起识别得到任务ID，再按任务ID查询识别结果
 */
@Service
public class PdfDiscernService {
    private static final Logger log = LoggerFactory.getLogger(PdfDiscernService.class);

    /**
     * 同步等待识别结果的查询次数及间隔（毫秒）
     */
    private static final int QUERY_TIMES = 30;
    /**
     * With 30 queries and a 1000 ms pause between them, a synchronous wait sleeps at most 29
     * seconds, plus the time of the requests themselves.
     */
    private static final long QUERY_INTERVAL = 1000L;

    @Autowired
    private JanusConfig janusConfig;

    /**
     * 发起识别，data 为任务ID
     */
    public JsonResult<String> pdfDiscern(DiscernRequest discernRequest) {
        JsonResult<JSONObject> jsonResult = post("/pdf/discern", discernRequest);
        if (jsonResult.isFail()) {
            return JsonResult.error(jsonResult.getMessage());
        }
        return JsonResult.data(jsonResult.getData().getString("taskId"));
    }

    /**
     * 发起识别并等待识别结束，data 为 DiscernResult
     */
    public JsonResult<DiscernResult> pdfDiscernSync(DiscernRequest discernRequest) {
        JsonResult<String> taskResult = pdfDiscern(discernRequest);
        if (taskResult.isFail()) {
            return JsonResult.error(taskResult.getMessage());
        }
        JsonResult<List<DiscernResult>> queryResult = pdfDiscernQuerySync(taskResult.getData());
        if (queryResult.isFail()) {
            return JsonResult.error(queryResult.getMessage());
        }
        if (queryResult.getData().isEmpty()) {
            return JsonResult.error("未获取到识别结果，taskId=" + taskResult.getData());
        }
        // Only the first result is returned, matching the single task id that was queried.
        return JsonResult.data(queryResult.getData().get(0));
    }

    /**
     * 按任务ID（多个以英文逗号分隔）查询识别结果
     */
    public JsonResult<List<DiscernResult>> pdfDiscernQuery(String taskIds) {
        JSONObject request = new JSONObject();
        request.put("taskIds", taskIds);
        JsonResult<JSONObject> jsonResult = post("/pdf/discern/query", request);
        if (jsonResult.isFail()) {
            return JsonResult.error(jsonResult.getMessage());
        }
        return JsonResult.data(jsonResult.getData().getJSONArray("list").toJavaList(DiscernResult.class));
    }

    /**
     * 按任务ID查询，直到所有任务识别结束或查询次数用尽
     */
    public JsonResult<List<DiscernResult>> pdfDiscernQuerySync(String taskIds) {
        JsonResult<List<DiscernResult>> jsonResult = pdfDiscernQuery(taskIds);
        // The first query runs before the loop, so i starts at 1 and at most 30 queries run. The
        // loop stops early on a failed query or once no result has the processing status. An empty
        // list also stops it, and pdfDiscernSync then reports that no result was obtained.
        for (int i = 1; i < QUERY_TIMES && jsonResult.isSuccess()
                && jsonResult.getData().stream().anyMatch(r -> DiscernResult.CODE_PROCESSING.equals(r.getDiscernStatus())); i++) {
            ThreadUtil.sleep(QUERY_INTERVAL);
            jsonResult = pdfDiscernQuery(taskIds);
        }
        return jsonResult;
    }

    private JsonResult<JSONObject> post(String path, Object request) {
        try {
            String body = HttpRequest.post(janusConfig.getUrl() + path).body(JSON.toJSONString(request)).timeout(60000).execute().body();
            log.info("PDF识别{}响应：{}", path, body);
            JSONObject response = JSON.parseObject(body);
            // A null parse result or a code other than JsonResult.SUCCESS yields an error carrying
            // the platform message.
            if (response == null || !JsonResult.SUCCESS.equals(response.getString("code"))) {
                return JsonResult.error(response == null ? "PDF识别无响应" : response.getString("message"));
            }
            return JsonResult.data(response.getJSONObject("result"));
        } catch (Exception e) {
            log.error("PDF识别异常：", e);
            return JsonResult.error("PDF识别异常：" + e.getMessage());
        }
    }
}
