/*
 * Known caller systems. Each constant's systemOrig string equals its constant name, so name() and
 * getSystemOrig() return the same text.
 */
package com.calnelor.evat.common.constant.enums;

/**
 * 调用方来源系统
 */
public enum SystemOrigEnum {

    WALMART_BMS("WALMART_BMS", "沃尔玛BMS系统"),
    WALMART_NGS("WALMART_NGS", "沃尔玛NGS系统");

    private String systemOrig;
    private String desc;

    SystemOrigEnum(String systemOrig, String desc) {
        this.systemOrig = systemOrig;
        this.desc = desc;
    }

    public String getSystemOrig() {
        return systemOrig;
    }

    public String getDesc() {
        return desc;
    }
}
