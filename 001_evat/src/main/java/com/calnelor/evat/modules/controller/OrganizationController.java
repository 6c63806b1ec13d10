/*
 * Returns the organizations matching the fields of the posted OrganizationEntity, wrapped in a
 * JsonResult; all matching is done by OrganizationService.
 */
package com.calnelor.evat.modules.controller;

import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.domain.OrganizationEntity;
import com.calnelor.evat.modules.service.OrganizationService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 机构
 */
@RestController
@RequestMapping("/org/getJvList")
public class OrganizationController {
    @Autowired
    OrganizationService organizationService;

    /**
     * The empty mapping binds the class path itself for any HTTP method, and the request body is
     * required.
     */
    @RequestMapping("")
    public JsonResult<List<OrganizationEntity>> findList(@RequestBody OrganizationEntity organization){
        return JsonResult.data(organizationService.findList(organization));
    }

}
