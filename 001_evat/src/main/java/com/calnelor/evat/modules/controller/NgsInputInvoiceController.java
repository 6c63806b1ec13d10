/*
 * Exposes two POST endpoints over NGS input-invoice certification summary data: one pages through
 * stored summary rows and the other rebuilds them. The list endpoint checks the source system and
 * the query keys, asks the invoice service for a page, and copies each entity into a DTO inside an
 * NgsResult envelope. The trigger endpoint first asks the lock service whether the
 * NGS_INPUT_INVOICE operation may run, and only then calls the service to save summary data. A
 * trigger that arrives while the lock is refused is rejected instead of running a second time.
 */
package com.calnelor.evat.modules.controller;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.calnelor.evat.common.constant.enums.SystemOrigEnum;
import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.ngs.NgdInputInvoiceQuery;
import com.calnelor.evat.common.domain.ngs.NgsResult;
import com.calnelor.evat.common.domain.ngs.TDxNgsInputInvoiceEntityDto;
import com.calnelor.evat.common.entity.TDxNgsInputInvoiceEntity;
import com.calnelor.evat.enums.NgsLockOperationTypeEnum;
import com.calnelor.evat.modules.service.TDxNgsInputInvoiceService;
import com.calnelor.evat.modules.service.TDxNgsLockService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ngsInputInvoice")
public class NgsInputInvoiceController {

    private static final Logger log = LoggerFactory.getLogger(NgsInputInvoiceController.class);

    @Autowired
    private TDxNgsInputInvoiceService ngsInputInvoiceService;

    @Autowired
    private TDxNgsLockService lockService;

    /**
     * NGS进项认证发票审核汇总数据
     *
     * @param vo
     * @return
     */
    @PostMapping("/list")
    public JsonResult list(@RequestBody NgdInputInvoiceQuery vo) {

        log.info("查询生成后的NGS认证发票认证汇总数据入参:{}", JSONObject.toJSONString(vo));

        // The source system is checked for presence before its value, so a missing one gets its
        // own message; only the WALMART_NGS source value is accepted.
        if (StringUtils.isEmpty(vo.getSystemOrig())) {
            return JsonResult.error("来源系统不能为空!");
        }

        if (!StringUtils.equals(vo.getSystemOrig(), SystemOrigEnum.WALMART_NGS.getSystemOrig())) {
            return JsonResult.error("来源系统错误!");
        }

        // Rejects only when both the buyer tax number and the tax period are empty; either one on
        // its own is enough to proceed, so a request with a tax period alone passes.
        if (!StringUtils.isNotEmpty(vo.getGfTaxNo()) && !StringUtils.isNotEmpty(vo.getTaxPeriod())) {
            return JsonResult.error("税款所属期或购方税号不能为空!");
        }

        try {
            Page<TDxNgsInputInvoiceEntity> paged = ngsInputInvoiceService.paged(vo);

            List<TDxNgsInputInvoiceEntityDto> response;

            NgsResult<List<TDxNgsInputInvoiceEntityDto>> ngsResult = new NgsResult<>();
            response = new ArrayList<>();
            // A null or empty record list leaves response as an empty list, so the caller still
            // gets an envelope with the total rather than a null result.
            if (!CollectionUtils.isEmpty(paged.getRecords())) {
                for (TDxNgsInputInvoiceEntity ngsInputInvoiceEntity : paged.getRecords()) {
                    TDxNgsInputInvoiceEntityDto dto = new TDxNgsInputInvoiceEntityDto();
                    BeanUtil.copyProperties(ngsInputInvoiceEntity, dto);
                    response.add(dto);
                }
            }
            // Page number and size are echoed from the request rather than read from the Page
            // object, while the total comes from the query.
            ngsResult.setPageNo(vo.getPageNo());
            ngsResult.setPageSize(vo.getPageSize());
            ngsResult.setTotal(paged.getTotal());
            ngsResult.setResult(response);

            return JsonResult.data(ngsResult);
        } catch (Exception e) {
            // Any failure is logged with the request and falls through to the generic error below,
            // so the exception text never reaches the caller from this endpoint.
            log.error("NGS进项认证发票获取失败入参:{}", JSONObject.toJSONString(vo), e);
        }
        return JsonResult.error("NGS进项认证发票获取失败");
    }

    /**
     * NGS进项认证发票审核汇总数据--接口触发调用
     *
     * @param vo
     * @return
     */
    @PostMapping("/trigger")
    public JsonResult triggerSaveNgsInputInvoice(@RequestBody NgdInputInvoiceQuery vo) {

        log.info("触发NGS进项认证发票数据汇总入参:{}", JSONObject.toJSONString(vo));

        // Same rule as in list, one of the two keys is enough; this endpoint does no source-system
        // check.
        if (!StringUtils.isNotEmpty(vo.getGfTaxNo()) && !StringUtils.isNotEmpty(vo.getTaxPeriod())) {
            return JsonResult.error("税款所属期或购方税号不能为空!");
        }

        try {
            // 避免数据库并发
            Boolean isDo = lockService.isDo(NgsLockOperationTypeEnum.NGS_INPUT_INVOICE.getCode());
            // When the lock service answers false, another summary run is taken to be in progress
            // and the request is refused without touching data.
            if (isDo) {
                // Tax period and buyer tax number go through as given, so one of them may be
                // empty; the fixed third argument and the null fourth are passed unchanged to the
                // service.
                ngsInputInvoiceService.saveNgsInputInvoice(vo.getTaxPeriod(), vo.getGfTaxNo(), "4", null);
            } else {
                return JsonResult.error("NGS进项认证发票汇总数据正在生成, 请勿重复点击!");
            }
        } catch (Exception e) {
            // Unlike list, this endpoint returns the exception message to the caller.
            log.error("触发NGS进项认证发票数据汇总失败:", e);
            return JsonResult.error(e.getMessage());
        }

        return JsonResult.ok();
    }
}
