package com.calnelor.evat.common.domain.file;

import lombok.Data;

/**
 * 发票预览请求
 */
@Data
public class FileViewRequest {
    /**
     * 业务数据id（发票代码+发票号码）
     */
    private String businessDataId;
}
