package com.calnelor.evat.modules.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.evat.domain.TDxCustomsTaskEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
  * 海关税款缴付任务表  Mapper 接口
 * </p>
 */
@Mapper
public interface TDxCustomsTaskMapper extends BaseMapper<TDxCustomsTaskEntity> {

}
