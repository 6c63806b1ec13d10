/*
 * Pairs each integration platform invoice type code with the two-digit result code reported to
 * BMS; getResultCode(String) converts one into the other.
 */
package com.calnelor.evat.common.constant.enums;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

/**
 * 集成平台发票类型与反馈BMS的发票类型代码
 */
public enum InvoiceTypeEnum {

    SPECIAL("s", "01", "增值税专用发票"),
    NORMAL("c", "04", "增值税普通发票"),
    ELECTRONIC_SPECIAL("se", "08", "增值税电子专用发票"),
    ELECTRONIC_NORMAL("ce", "10", "增值税电子普通发票"),
    ROLL("ju", "11", "增值税普通发票（卷票）"),
    TOLL("t", "14", "增值税电子普通发票（通行费）");

    private String code;
    private String resultCode;
    private String desc;

    InvoiceTypeEnum(String code, String resultCode, String desc) {
        this.code = code;
        this.resultCode = resultCode;
        this.desc = desc;
    }

    /**
     * 集成平台发票类型转为结果代码，无对应时为空
     */
    public static Optional<String> getResultCode(String code) {
        // Exact, case-sensitive match on code: "se" gives Optional of "08", while "SE", null or an
        // unknown code give Optional.empty().
        return Arrays.stream(values()).filter(value -> Objects.equals(value.getCode(), code))
                .map(InvoiceTypeEnum::getResultCode).findFirst();
    }

    public String getCode() {
        return code;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getDesc() {
        return desc;
    }
}
