package com.calnelor.evat.modules.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.evat.common.entity.TInvoiceTaxMappingEntity;
import com.calnelor.evat.modules.mapper.TInvoiceTaxMappingMapper;
import com.calnelor.evat.modules.service.TInvoiceTaxMappingService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 发票字段映射	 服务实现类
 * </p>
 *
 */
@Service("tInvoiceTaxMappingService")
public class TInvoiceTaxMappingServiceImpl extends ServiceImpl<TInvoiceTaxMappingMapper, TInvoiceTaxMappingEntity> implements TInvoiceTaxMappingService {
}
