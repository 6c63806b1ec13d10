/*
 * Holds a single source-system constant: code "2" marks ledger invoices that came from invoice
 * verification. There is no lookup by code.
 */
package com.calnelor.evat.common.constant.enums;

/**
 * 底账发票来源系统
 */
public enum SourceSystemEnum {

    DZ_SOURCE_VERIFY("2", "发票验真");

    private String code;
    private String desc;

    SourceSystemEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
