/*
 * Paged envelope: result holds one page of data, and total holds the count across all pages.
 */
package com.calnelor.evat.common.domain.ngs;

import lombok.Data;

/**
 * NGS分页查询结果
 */
@Data
public class NgsResult<T> {

    private Integer pageNo;

    private Integer pageSize;

    private Long total;

    private T result;
}
