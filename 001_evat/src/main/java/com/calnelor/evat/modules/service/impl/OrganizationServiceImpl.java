/*
 * Pass-through implementation: findList forwards the criterion entity to
 * OrganizationMapper.findList and returns its list as is, with no caching, validation or
 * transaction handling of its own.
 */
package com.calnelor.evat.modules.service.impl;

import com.calnelor.evat.domain.OrganizationEntity;
import com.calnelor.evat.modules.mapper.OrganizationMapper;
import com.calnelor.evat.modules.service.OrganizationService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrganizationServiceImpl implements OrganizationService {

    @Autowired
    OrganizationMapper organizationMapper;

    @Override
    public List<OrganizationEntity> findList(OrganizationEntity organization) {
        return organizationMapper.findList(organization);
    }
}
