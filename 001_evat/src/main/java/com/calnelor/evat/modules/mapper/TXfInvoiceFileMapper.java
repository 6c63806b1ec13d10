package com.calnelor.evat.modules.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.evat.domain.TXfInvoiceFileEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 系统附件 Mapper 接口
 * </p>
 */
@Mapper
public interface TXfInvoiceFileMapper extends BaseMapper<TXfInvoiceFileEntity> {

    // 查询集合
    public List<TXfInvoiceFileEntity> findList(@Param("item") TXfInvoiceFileEntity entity);
}
