package com.calnelor.evat.modules.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.evat.domain.TDxNgsLockEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 入账锁定表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface TDxNgsLockMapper extends BaseMapper<TDxNgsLockEntity> {

}
