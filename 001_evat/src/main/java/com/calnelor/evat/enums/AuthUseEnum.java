/*
 * Maps the audit usage codes reported by the interface to descriptions; both lookups scan values()
 * and return the first match, or null when none matches.
 */
package com.calnelor.evat.enums;

import java.util.Objects;

/**
 * 稽核情况接口返回值枚举
 */
public enum AuthUseEnum {

    /**
     * Codes carry no leading zero: AUTHUSE_01 holds "1", so getAuthUseEnum("01") returns null.
     */
    AUTHUSE_01("1", "抵扣勾选"),
    AUTHUSE_10("10", "撤销抵扣勾选"),
    AUTHUSE_03("3", "退税勾选"),
    AUTHUSE_30("30", "退税撤销勾选（确认后无法撤销）");


    private String code;
    private String desc;


    AuthUseEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Objects.equals lets a null code fall through to the null result instead of throwing.
     */
    public static AuthUseEnum getAuthUseEnum(String code) {
        for(AuthUseEnum value: AuthUseEnum.values()) {
            if(Objects.equals(value.getCode(),code)){
                return  value;
            }
        }
        return null;
    }

    public static String getValue(String desc) {
        for (AuthUseEnum ele : values()) {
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
