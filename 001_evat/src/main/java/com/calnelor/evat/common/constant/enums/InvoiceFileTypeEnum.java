/*
 * Lists the file suffixes handled for invoices, lower case and without the dot; for example,
 * TYPE_OF_PDF gives "pdf".
 */
package com.calnelor.evat.common.constant.enums;

/**
 * 发票文件后缀枚举
 */
public enum InvoiceFileTypeEnum {

    TYPE_OF_PDF("pdf"),
    TYPE_OF_OFD("ofd"),
    TYPE_OF_XML("xml"),
    TYPE_OF_JPG("jpg"),
    TYPE_OF_JPEG("jpeg");

    private String suffix;

    InvoiceFileTypeEnum(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }
}
