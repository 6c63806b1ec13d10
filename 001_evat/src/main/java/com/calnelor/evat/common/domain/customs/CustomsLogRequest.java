/*
 * Query filter for customs payment certificate operation logs; offset and next give skip-and-take
 * paging, so offset 20 with next 10 returns entries 21 to 30.
 */
package com.calnelor.evat.common.domain.customs;

import lombok.Data;

/**
 * 海关缴款书操作日志查询条件，offset 与 next 同时传入时分页
 */
@Data
public class CustomsLogRequest {

    /**
     * 海关缴款书主键
     */
    private String customsId;

    /**
     * 缴款书号码
     */
    private String customsNo;

    /**
     * 类型（认证目的）
     */
    private String type;

    /**
     * 勾选请求时间
     */
    private String checkTime;

    private String userId;

    /**
     * 跳过的条数
     */
    private Integer offset;

    /**
     * 取出的条数
     */
    private Integer next;
}
