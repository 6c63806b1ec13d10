/*
 * Names which operation holds an NGS summary lock. Its only type, string code "1", is the NGS
 * input-invoice certification summary.
 */
package com.calnelor.evat.enums;

/**
 * NGS汇总锁定操作类型枚举
 */
public enum NgsLockOperationTypeEnum {

    NGS_INPUT_INVOICE("1", "NGS进项认证发票汇总");

    private String code;
    private String desc;

    NgsLockOperationTypeEnum(String code, String desc) {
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
