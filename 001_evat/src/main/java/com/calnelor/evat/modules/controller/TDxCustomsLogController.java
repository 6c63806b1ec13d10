/*
 * Serves read access to customs payment-book certification operation logs. It returns a list from
 * posted query parameters, or a single record by id, both delegated to TDxCustomsLogService and
 * wrapped in a JsonResult.
 */
package com.calnelor.evat.modules.controller;

import com.alibaba.fastjson.JSON;
import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.customs.CustomsLogRequest;
import com.calnelor.evat.domain.TDxCustomsLogEntity;
import com.calnelor.evat.modules.service.TDxCustomsLogService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 海关缴款书认证操作日志
 *
 */
@RestController
@RequestMapping("/janus/tdxcustomslog")
public class TDxCustomsLogController {

    private static final Logger log = LoggerFactory.getLogger(TDxCustomsLogController.class);

    @Autowired
    private TDxCustomsLogService tDxCustomsLogService;


    /**
     * 海关缴款书操作日志信息
     *
     * @param params 入参信息
     * @return 操作日志列表
     */
    @PostMapping("/list")
    public JsonResult list(@RequestBody CustomsLogRequest params) {

        // JSON.toJSON turns the request into a JSON object, and that object's text form is what
        // the placeholder logs.
        log.info("海关缴款书日志查询--请求参数{}", JSON.toJSON(params));

        // Only the record list is returned; no total or paging information is added to the
        // response.
        List<TDxCustomsLogEntity> tDxCustomsLogList = tDxCustomsLogService.paged(params);

        return JsonResult.data(tDxCustomsLogList);
    }

    /**
     * 海关缴款书日志信息
     */
    @GetMapping("/info/{id}")
    public JsonResult info(@PathVariable("id") Long id) {
        // Whatever the service returns for this id, including nothing, is wrapped unchanged. The
        // path segment must parse as a Long or the request fails to bind.
        TDxCustomsLogEntity tDxCustomsLog = tDxCustomsLogService.queryObject(id);

        return JsonResult.data(tDxCustomsLog);
    }
}
