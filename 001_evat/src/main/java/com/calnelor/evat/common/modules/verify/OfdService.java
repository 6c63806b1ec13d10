/*
 * Sends an OFD invoice to the integration platform for parsing and returns the parsed result. The
 * response is bound straight to AnalysisOfdResponse and success is decided by its code. Any
 * exception, including a body that does not bind, is logged and returned as an error result.
 */
package com.calnelor.evat.common.modules.verify;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.calnelor.evat.common.constant.consist.JanusConfig;
import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.verify.AnalysisOfdRequest;
import com.calnelor.evat.common.domain.verify.AnalysisOfdResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 通过集成平台解析OFD发票
 */
@Service
public class OfdService {
    private static final Logger log = LoggerFactory.getLogger(OfdService.class);

    @Autowired
    private JanusConfig janusConfig;

    public JsonResult<AnalysisOfdResponse.OfdResponseResult> analysisOfd(AnalysisOfdRequest analysisOfdRequest) {
        try {
            String url = janusConfig.getUrl() + "/ofd/analysis";
            String body = HttpRequest.post(url).body(JSON.toJSONString(analysisOfdRequest)).timeout(60000).execute().body();
            log.info("OFD解析结果：{}", body);
            AnalysisOfdResponse response = JSON.parseObject(body, AnalysisOfdResponse.class);
            // A null parse result or a code other than AnalysisOfdResponse.CODE_SUCCESS gives an
            // error with the platform message; only the nested result is returned on success.
            if (response == null || !AnalysisOfdResponse.CODE_SUCCESS.equals(response.getCode())) {
                return JsonResult.error(response == null ? "OFD解析无响应" : response.getMessage());
            }
            return JsonResult.data(response.getResult());
        } catch (Exception e) {
            log.error("OFD解析异常：", e);
            return JsonResult.error("OFD解析异常：" + e.getMessage());
        }
    }
}
