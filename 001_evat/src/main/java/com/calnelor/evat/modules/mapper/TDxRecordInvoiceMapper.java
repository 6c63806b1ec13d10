/*
 * MyBatis-Plus mapper for checked invoices. It adds findOne, which filters by an entity bound as
 * "item", and a count over tax period, buyer tax number, auth status and uuid.
 */
package com.calnelor.evat.modules.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.evat.domain.TDxRecordInvoiceEntity;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 查验发票表 Mapper 接口
 * </p>
 */
@Mapper
public interface TDxRecordInvoiceMapper extends BaseMapper<TDxRecordInvoiceEntity> {

    /**
     * 查询查验发票
     */
    public TDxRecordInvoiceEntity findOne(@Param("item") TDxRecordInvoiceEntity entity);

    /**
     * The primitive int return type means the statement must yield one numeric row; a null result
     * makes MyBatis throw.
     */
    int getNgsInputInvoiceCount(@Param("taxPeriod") String taxPeriod, @Param("gfTaxNo") String gfTaxNo, @Param("authStatus") String authStatus, @Param("uuid") String uuid);
}
