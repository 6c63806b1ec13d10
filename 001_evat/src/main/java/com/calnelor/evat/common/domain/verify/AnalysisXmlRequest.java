package com.calnelor.evat.common.domain.verify;

import lombok.Data;

/**
 * XML解析请求
 */
@Data
public class AnalysisXmlRequest {
    /**
     * XML文件内容（base64）
     */
    private String xmlEncode;
    /**
     * 来源系统
     */
    private String systemOrig;
    /**
     * 存储类型，1：解析验真后存储文件
     */
    private String storageType;
}
