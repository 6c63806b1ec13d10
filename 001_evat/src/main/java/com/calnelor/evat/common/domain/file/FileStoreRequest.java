package com.calnelor.evat.common.domain.file;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 发票附件存储请求
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FileStoreRequest {
    /**
     * 文件内容（base64）
     */
    private String fileEncode;
    /**
     * 存储目录（upload 使用）
     */
    private String filePath;
    /**
     * 文件名
     */
    private String fileName;
    /**
     * 业务单号
     */
    private String businessId;
    /**
     * 业务类型，见 BusinessTypeEnum
     */
    private String businessType;
    /**
     * 文件类型，见 XfFileType
     */
    private String fileType;
    /**
     * 供应商6D
     */
    private String venderId;
    /**
     * 发票代码
     */
    private String invoiceCode;
    /**
     * 发票号码
     */
    private String invoiceNo;
    /**
     * 开票日期
     */
    private String paperDrewDate;
    /**
     * 扩展字段1（OFD 图片地址）
     */
    private String ext1;
    /**
     * 是否生成预览文件
     */
    private boolean genPreviewFile;
}
