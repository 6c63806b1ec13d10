package com.calnelor.evat.modules.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.evat.domain.TDXCustomsSummonsEntity;

/**
 * <p>
 * 海关查验通知记录表 Mapper 接口
 * </p>
 *
 */
public interface TDXCustomsSummonsMapper extends BaseMapper<TDXCustomsSummonsEntity> {

}
