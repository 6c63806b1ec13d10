/*
 * Gives TInvoiceTaxMappingEntity only the inherited MyBatis-Plus CRUD methods, registered for
 * scanning through @Mapper.
 */
package com.calnelor.evat.modules.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.evat.common.entity.TInvoiceTaxMappingEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface TInvoiceTaxMappingMapper extends BaseMapper<TInvoiceTaxMappingEntity> {
}
