/*
 * Integer check states for customs payments: 3 checking, 4 succeeded, 5 failed, 0 revoking, 9
 * revoke succeeded, -1 revoke failed. The codes are not contiguous, so look a value up by getCode
 * and never by ordinal.
 */
package com.calnelor.evat.enums;

/**
 * 海关缴款书勾选状态枚举
 */
public enum InvoiceCheckEnum {

    CHECK_N1(-1, "撤销勾选失败"),
    CHECK_0(0, "撤销勾选中"),
    CHECK_3(3, "勾选中"),
    CHECK_4(4, "勾选成功"),
    CHECK_5(5, "勾选失败"),
    CHECK_9(9, "撤销勾选成功");

    private Integer code;
    private String desc;

    InvoiceCheckEnum(Integer code, String desc) {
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
