/*
 * Maps the audit interface's result codes "1", "0" and "-1" to their descriptions, with linear
 * scans over values() for lookups in either direction.
 */
package com.calnelor.evat.enums;

import java.util.Objects;

/**
 * 描述 稽核结果接口返回值枚举
 */
public enum AuthResultEnum {

    AUTHRESULT_1("1", "勾选/撤销勾选成功"),
    AUTHRESULT_0("0", "勾选/撤销勾选中"),
    AUTHRESULT_N1("-1", "勾选/撤销勾选失败");
    private String code;
    private String desc;

    private AuthResultEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Compares with Objects.equals, so a null code does not throw; an unknown or null code returns
     * null, which callers must check.
     */
    public static AuthResultEnum getAuthResultEnum(String code) {
        for(AuthResultEnum value:values()) {
            if(Objects.equals(value.getCode(),code)){
                return  value;
            }
        }
        return null;
    }

    public static String getValue(String desc) {
        for (AuthResultEnum ele : values()) {
            // Needs an exact description match; getValue(null) returns null because equals(null)
            // is false.
            if (ele.getDesc().equals(desc)) {
                return ele.getCode();
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

}
