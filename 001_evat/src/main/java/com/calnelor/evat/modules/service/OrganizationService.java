/*
 * Lists organizations matching an entity passed as criterion; the implementation delegates to a
 * mapper.
 */
package com.calnelor.evat.modules.service;

import com.calnelor.evat.domain.OrganizationEntity;

import java.util.List;

public interface OrganizationService {

    List<OrganizationEntity> findList(OrganizationEntity organization);
}
