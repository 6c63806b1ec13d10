package com.calnelor.evat.modules.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.evat.domain.TDxCustomsEntity;

/**
 * <p>
 * 申报表（海关支付凭证） Mapper 接口
 * </p>
 */
public interface TDxCustomsMapper extends BaseMapper<TDxCustomsEntity> {

}
