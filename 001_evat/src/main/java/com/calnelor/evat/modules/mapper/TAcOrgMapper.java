package com.calnelor.evat.modules.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.evat.domain.TAcOrgEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 组织 Mapper 接口
 * </p>
 */
@Mapper
public interface TAcOrgMapper extends BaseMapper<TAcOrgEntity> {

}
