package com.calnelor.evat.common.domain.pdfDiscern;

import lombok.Data;

/**
 * PDF识别结果
 */
@Data
public class DiscernResult {

    /**
     * 识别中
     */
    public static final Integer CODE_PROCESSING = 0;
    /**
     * 识别成功
     */
    public static final Integer CODE_SUCCESS = 1;

    /**
     * 识别任务ID
     */
    private String taskId;
    /**
     * 识别状态
     */
    private Integer discernStatus;
    /**
     * 单据类型，90009999、90009998、90001008、90001009 为非发票
     */
    private String documentType;
    /**
     * 识别内容（JSON），见 DiscernResultDetail
     */
    private String discernResult;
}
