package com.calnelor.evat.common.domain.file;

import lombok.Data;

/**
 * 文件解析请求
 */
@Data
public class FileAnalysisRequest {
    /**
     * 文件内容（base64）
     */
    private String file;
    /**
     * 文件类型，以 pdf、ofd、xml 结尾
     */
    private String fileType;
    /**
     * 来源系统
     */
    private String systemOrig;
}
