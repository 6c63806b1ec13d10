package com.calnelor.evat.common.domain.file;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 发票附件存储结果
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FileStoreResponse {
    /**
     * 存储方式 NAS或FTP
     */
    private String storeMethod;
    /**
     * 存储路径
     */
    private String filePath;
    /**
     * 文件名
     */
    private String fileName;
    /**
     * 文件后缀
     */
    private String fileSuffix;
    /**
     * 文件内容（base64）
     */
    private String fileEncode;
    /**
     * 预览文件
     */
    private FileStoreResponse previewFile;
}
