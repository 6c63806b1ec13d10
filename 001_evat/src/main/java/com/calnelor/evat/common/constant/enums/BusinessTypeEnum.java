/*
 * Maps the stored business type codes "1" and "2" to the cost and non-business categories;
 * getBusinessType(String) finds a code by scanning the constants.
 */
package com.calnelor.evat.common.constant.enums;

import java.util.Objects;

/**
 * 文件存储业务类型枚举，决定存储根目录
 */
public enum BusinessTypeEnum {

    COST("1", "费用"),
    NONE_BUSINESS("2", "非商");

    private String businessType;
    private String desc;

    BusinessTypeEnum(String businessType, String desc) {
        this.businessType = businessType;
        this.desc = desc;
    }

    public static BusinessTypeEnum getBusinessType(String businessType) {
        for (BusinessTypeEnum value : BusinessTypeEnum.values()) {
            if (Objects.equals(value.getBusinessType(), businessType)) {
                return value;
            }
        }
        // Unknown or null codes return null rather than throwing, so callers must check; for
        // example, "3" yields null.
        return null;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getDesc() {
        return desc;
    }
}
