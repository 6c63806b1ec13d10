/*
 * Adds nothing to IService; both verification paths query it by goods tax number.
 */
package com.calnelor.evat.modules.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.evat.common.entity.TInvoiceTaxMappingEntity;

public interface TInvoiceTaxMappingService extends IService<TInvoiceTaxMappingEntity> {
}
