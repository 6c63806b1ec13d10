package com.calnelor.evat.common.domain.pdfDiscern;

import lombok.Data;

/**
 * PDF识别请求
 */
@Data
public class DiscernRequest {
    /**
     * PDF文件内容（base64）
     */
    private String file;
    /**
     * 识别任务ID，多个以英文逗号分隔
     */
    private String taskIds;
    /**
     * 来源系统
     */
    private String systemOrig;
    /**
     * 存储类型，1：识别验真后存储文件
     */
    private String storageType;
}
