/*
 * String codes for whether fetching a customs-payment check result worked: "1" means success and
 * "0" means failure. The tests read "1" back as CheckResultEntity.code.
 */
package com.calnelor.evat.enums;

/**
 * 海关缴款书勾选结果获取状态枚举
 */
public enum CheckResultEnum {

    RESULT_SUCCESS("1", "获取结果成功"),
    RESULT_FAIL("0", "获取结果失败");

    private String code;
    private String desc;

    CheckResultEnum(String code, String desc) {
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
