/*
 * Looks up tax mapping entities for one or more goods tax numbers given in a request entity. It
 * delegates to TInvoiceTaxMappingService with a MyBatis-Plus IN condition on goodsTaxNo.
 */
package com.calnelor.evat.modules.controller;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.calnelor.evat.common.entity.TInvoiceTaxMappingEntity;
import com.calnelor.evat.modules.service.TInvoiceTaxMappingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/invoiceTaxMapping")
public class InvoiceTaxMappingController {

    @Autowired
    private TInvoiceTaxMappingService invoiceTaxMappingService;

    /**
     * 税号查询发票项目
     */
    @RequestMapping("/list")
    public List<TInvoiceTaxMappingEntity> list(@RequestBody TInvoiceTaxMappingEntity invoiceTaxMappingEntity){
        // A null or empty goodsTaxNo returns an empty list without querying.
        if (StringUtils.isEmpty(invoiceTaxMappingEntity.getGoodsTaxNo())) return new ArrayList<>();
        // The value is split on commas, so "A,B" becomes IN ('A','B'). Parts are not trimmed, so "
        // B" keeps its space. Trailing empty parts are dropped by split, and duplicates pass
        // through.
        return invoiceTaxMappingService.list(new LambdaQueryWrapper<TInvoiceTaxMappingEntity>()
                .in(TInvoiceTaxMappingEntity::getGoodsTaxNo, Arrays.asList(invoiceTaxMappingEntity.getGoodsTaxNo().split(","))));
    }
}
