/*
 * Integer lock flag for NGS summarising, 0 unlocked and 1 locked. Each value pairs its code with a
 * description, read through getCode and getDesc.
 */
package com.calnelor.evat.enums;

/**
 * NGS汇总锁定状态枚举
 */
public enum NgsIsLockEnum {

    UN_LOCK(0, "未锁定"),
    LOCK(1, "锁定");

    private Integer code;
    private String desc;

    NgsIsLockEnum(Integer code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public Integer getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

}
