/*
 * String codes for the scheduled-task lifecycle: "0" waiting, "1" request sent, "2" done. In the
 * customs tests a task row moves from 0 to 1 after makeCustomsTask and to 2 after
 * makeCustomsTaskResult.
 */
package com.calnelor.evat.enums;

/**
 * 定时任务执行状态枚举
 */
public enum CronStatusEnum {

    CRONSTATUS_0("0", "待执行"),
    CRONSTATUS_1("1", "已发起请求"),
    CRONSTATUS_2("2", "已完成");

    private String code;
    private String desc;

    CronStatusEnum(String code, String desc) {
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
