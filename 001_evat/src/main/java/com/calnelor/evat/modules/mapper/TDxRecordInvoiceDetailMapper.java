package com.calnelor.evat.modules.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.evat.domain.TDxRecordInvoiceDetailEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 查验发票明细表 Mapper 接口
 * </p>
 */
@Mapper
public interface TDxRecordInvoiceDetailMapper extends BaseMapper<TDxRecordInvoiceDetailEntity> {

    /**
     *  批量添加查验发票明细
     */
    public int saveBatch(@Param("detailList") List<TDxRecordInvoiceDetailEntity> detailList);

}
