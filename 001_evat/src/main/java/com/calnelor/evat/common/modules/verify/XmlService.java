/*
 * Sends an XML invoice to the integration platform for parsing and returns the result bound to
 * AnalysisXmlResult. The body is read as a generic JSON object first, so the envelope's code and
 * message can be checked before the nested result is converted. Exceptions are logged and returned
 * as error results.
 */
package com.calnelor.evat.common.modules.verify;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.evat.common.constant.consist.JanusConfig;
import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.verify.AnalysisXmlRequest;
import com.calnelor.evat.common.domain.verify.AnalysisXmlResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 通过集成平台解析XML发票
 */
@Service
public class XmlService {
    private static final Logger log = LoggerFactory.getLogger(XmlService.class);

    @Autowired
    private JanusConfig janusConfig;

    public JsonResult<AnalysisXmlResult> analysisXml(AnalysisXmlRequest analysisXmlRequest) {
        try {
            String url = janusConfig.getUrl() + "/xml/analysis";
            String body = HttpRequest.post(url).body(JSON.toJSONString(analysisXmlRequest)).timeout(60000).execute().body();
            log.info("XML解析结果：{}", body);
            JSONObject response = JSON.parseObject(body);
            // Success needs the code to equal JsonResult.SUCCESS; a null parse result or any other
            // code gives an error with the platform message.
            if (response == null || !JsonResult.SUCCESS.equals(response.getString("code"))) {
                return JsonResult.error(response == null ? "XML解析无响应" : response.getString("message"));
            }
            return JsonResult.data(response.getObject("result", AnalysisXmlResult.class));
        } catch (Exception e) {
            log.error("XML解析异常：", e);
            return JsonResult.error("XML解析异常：" + e.getMessage());
        }
    }
}
