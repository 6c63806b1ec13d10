/*
 * Extends the MyBatis-Plus mapper for input-invoice entries with extra statements. They cover
 * cost-department-to-JV mapping, tax-rate and tax-code lookups by uuid or value, organization
 * type, service name, and non-business upload results, plus bulk insert and delete by uuid. None
 * of these carry SQL annotations, so their statements live in mapper XML and reference arguments
 * by their @Param names.
 */
package com.calnelor.evat.modules.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.evat.common.domain.ngs.CostDeptIdJv;
import com.calnelor.evat.common.entity.TDxNgsInputInvoiceEntity;
import com.calnelor.evat.domain.OptionEntity;
import com.calnelor.evat.domain.TXfNoneBusinessUploadDetailEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 入账交票表 Mapper 接口
 * </p>
 *
 */
public interface TDxNgsInputInvoiceMapper extends BaseMapper<TDxNgsInputInvoiceEntity> {

    /**
     * The XML statement sees the list under the name costDeptIds and must iterate it to build its
     * filter.
     */
    List<CostDeptIdJv> selectCostDeptToJv(@Param("costDeptIds")List<String> costDeptIds);

    List<String> getTaxRateDetail(@Param("uuid") String uuid);

    OptionEntity queryHostTaxRate(@Param("value") String value);

    /**
     * Both invoiceNo and invoiceCode are bound, so the statement can filter on the pair and return
     * one entity.
     */
    TXfNoneBusinessUploadDetailEntity getNoneBusResult(@Param("invoiceNo") String invoiceNo,@Param("invoiceCode") String invoiceCode);

    OptionEntity queryNoneBusTaxRate(@Param("value") String value);

    String selectOrgType(@Param("taxNo") String taxNo,@Param("orgName") String orgName);

    List<OptionEntity> getCostTaxCode(@Param("uuid") String uuid);

    String queryServiceName(@Param("code") String code,@Param("account") String account);

    /**
     * The int results of insertAll and deleteByNgsEntity are the affected-row counts MyBatis
     * reports.
     */
    int insertAll(@Param("list") List<TDxNgsInputInvoiceEntity> tDxNgsInputInvoiceEntityList);

    int deleteByNgsEntity(@Param("uuids") List<String> uuids);

    String queryNewinvoiceNo(@Param("invoiceNo")String invoiceNo, @Param("invoiceCode")String invoiceCode);

    /**
     * List form of queryHostTaxRate: all values are bound under "values" and one OptionEntity per
     * match comes back.
     */
    List<OptionEntity> queryHostTaxRates(@Param("values") List<String> values);
}
