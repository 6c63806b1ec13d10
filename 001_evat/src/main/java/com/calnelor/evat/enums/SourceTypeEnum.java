/*
 * Origin of a customs payment. The only source, string code "0", is sync from the integration
 * platform, and the tests expect saved payments to have source_type "0".
 */
package com.calnelor.evat.enums;

/**
 * 海关缴款书来源枚举
 */
public enum SourceTypeEnum {

    SOURCE_00("0", "集成平台同步");

    private String code;
    private String desc;

    SourceTypeEnum(String code, String desc) {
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
