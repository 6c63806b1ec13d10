package com.calnelor.evat.domain.checkresult;

import lombok.Data;

@Data
public class Result {
    /**
     * 任务是否成功标识
     * true成功: false 失败
     */
    private boolean taskFlag;
    /**
     * Stays null unless set; the primitive taskFlag defaults to false.
     */
    private CheckResult checkResult;
}
