package com.calnelor.evat.common.domain.invoiceEntryAccount;

import lombok.Data;

/**
 * 发票入账请求
 */
@Data
public class EntryAccountRequest {
    /**
     * 购方税号
     */
    private String taxNo;
    /**
     * 发票代码
     */
    private String invoiceCode;
    /**
     * 发票号码
     */
    private String invoiceNo;
    /**
     * 开票日期 yyyyMMdd
     */
    private String paperDrewDate;
    /**
     * 入账状态
     */
    private String entryStatus;
    /**
     * 入账日期 yyyyMMdd
     */
    private String entryDate;
}
