/*
 * Single-value enum that pairs the posting-status string code "0" with its description, meaning
 * not yet posted. The customs tests expect saved payments to have account_status "0".
 */
package com.calnelor.evat.enums;

/**
 * 入账状态枚举
 */
public enum AccountStatusEnum {

    ACCOUNT_00("0", "未入账");

    private String code;
    private String desc;

    AccountStatusEnum(String code, String desc) {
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
