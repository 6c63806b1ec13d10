package com.calnelor.evat.common.domain.file;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 发票预览信息
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FileViewResponse {
    /**
     * 下载路径
     */
    private String downPath;
    /**
     * 文件内容（data URL）
     */
    private String fileEncode;
    /**
     * 文件名
     */
    private String fileName;
    /**
     * 文件类型
     */
    private String fileType;
    /**
     * XML 发票数据：invoiceMain、invoiceDetails
     */
    private Map<String, Object> dataMap;
}
