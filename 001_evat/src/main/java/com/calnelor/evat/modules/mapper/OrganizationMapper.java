/*
 * Declares a MyBatis mapper with one query returning organizations that match a filter entity
 * bound as "param"; its SQL comes from mapper XML.
 */
package com.calnelor.evat.modules.mapper;

import com.calnelor.evat.domain.OrganizationEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface OrganizationMapper {
    /**
     * 查询组织列表
     */
    public List<OrganizationEntity> findList(@Param("param") OrganizationEntity entity);
}
