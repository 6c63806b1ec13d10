/*
 * Handles customs payment documents by storing certification results from the tax service, sending
 * certification requests and advancing scheduled certification tasks. saveCustoms maps a result
 * response onto an entity with copyEntity. It then updates the row that has the same customs
 * number, or inserts a new row with default statuses, and in both cases fills the company name by
 * looking up the buyer tax number in the organisation table. check forwards a request to
 * CustomsTaxService and writes a log entry through TDxCustomsLogService. checkTask forwards a
 * request the same way, but on success marks the first pending task for that number as submitted.
 */
package com.calnelor.evat.modules.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.customs.CustomsTaxCheckRequest;
import com.calnelor.evat.common.domain.customs.CustomsTaxResultResponse;
import com.calnelor.evat.common.modules.taxware.CustomsTaxService;
import com.calnelor.evat.common.utils.DateUtils;
import com.calnelor.evat.domain.TAcOrgEntity;
import com.calnelor.evat.domain.TDxCustomsEntity;
import com.calnelor.evat.domain.TDxCustomsTaskEntity;
import com.calnelor.evat.enums.AccountStatusEnum;
import com.calnelor.evat.enums.CronStatusEnum;
import com.calnelor.evat.enums.SourceTypeEnum;
import com.calnelor.evat.modules.mapper.TAcOrgMapper;
import com.calnelor.evat.modules.mapper.TDxCustomsLogMapper;
import com.calnelor.evat.modules.mapper.TDxCustomsMapper;
import com.calnelor.evat.modules.mapper.TDxCustomsTaskMapper;
import com.calnelor.evat.modules.service.TDxCustomsLogService;
import com.calnelor.evat.modules.service.TDxCustomsService;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 海关缴款书认证请求
 */
@Service
public class TDxCustomsServiceImpl implements TDxCustomsService {

    private static final Logger log = LoggerFactory.getLogger(TDxCustomsServiceImpl.class);

    @Autowired
    private CustomsTaxService customsTaxService;

    @Autowired
    private TDxCustomsLogMapper tDxCustomsLogMapper;

    @Autowired
    private TDxCustomsMapper tDxCustomsMapper;

    @Autowired
    private TDxCustomsTaskMapper tDxCustomsTaskMapper;

    @Autowired
    private TAcOrgMapper tAcOrgMapper;

    @Autowired
    private TDxCustomsLogService tDxCustomsLogService;

    @Override
    public TDxCustomsEntity queryObject(Long id) {
        return tDxCustomsMapper.selectById(id);
    }

    @Override
    public List<TDxCustomsEntity> queryList(Map<String, Object> map) {

        return tDxCustomsMapper.selectByMap(map);
    }

    @Override
    public int save(TDxCustomsEntity tDxCustoms) {

        return tDxCustomsMapper.insert(tDxCustoms);
    }

    @Override
    public int update(TDxCustomsEntity tDxCustoms) {
        return tDxCustomsMapper.updateById(tDxCustoms);
    }

    @Override
    public int saveCustoms(CustomsTaxResultResponse resultResponse) {

        log.info("海关缴款书抵扣信息保存:{}", JSON.toJSON(resultResponse));

        Map<String, Object> queryMap = new HashMap<>();
        // The lookup is by the customs_no column; if several rows share the number, only the first
        // returned is updated.
        queryMap.put("customs_no", resultResponse.getCustomsPaymentNo());
        List<TDxCustomsEntity> entities = tDxCustomsMapper.selectByMap(queryMap);
        TDxCustomsEntity copyEntity = copyEntity(resultResponse);
        // Holds the affected row count returned by the mapper write; it stays 0 only if neither
        // branch writes.
        int status = 0;
        if (CollectionUtils.isNotEmpty(entities)) {
            // Reusing the stored id makes updateById target that row; on this path only the copied
            // fields, source type, company name and update time are set, not the account, push and
            // bill statuses or the create time.
            copyEntity.setId(entities.stream().findFirst().get().getId());
            copyEntity.setSourceType(SourceTypeEnum.SOURCE_00.getCode());
            //购方名称
            copyEntity.setCompanyName(queryCompanyName(resultResponse.getBuyerTaxNo()));
            copyEntity.setUpdateTime(new Date());
            status = tDxCustomsMapper.updateById(copyEntity);
        } else {
            // New rows start with the ACCOUNT_00 account status, push and bill status "0", source
            // SOURCE_00, and equal create and update times.
            copyEntity.setAccountStatus(AccountStatusEnum.ACCOUNT_00.getCode());
            copyEntity.setSourceType(SourceTypeEnum.SOURCE_00.getCode());
            copyEntity.setPushBmsStatus("0");
            copyEntity.setBillStatus("0");
            //购方名称
            copyEntity.setCompanyName(queryCompanyName(resultResponse.getBuyerTaxNo()));
            copyEntity.setCreateTime(new Date());
            copyEntity.setUpdateTime(new Date());
            status = tDxCustomsMapper.insert(copyEntity);
        }
        return status;
    }

    @Override
    public JsonResult check(CustomsTaxCheckRequest request) {

        //请求接口进行认证
        JsonResult requestResult = customsTaxService.check(request);
        // The log entry is written whether the service call succeeded or failed, with
        // requestResult.toString() as the result text; a null payment number means no log row is
        // written.
        tDxCustomsLogService.saveLog(request.getCustomsId(),request.getCustomsPaymentNo(),request.getAuthUse(),
                request.getUserId(),request.getUserName(),requestResult.toString());
        return requestResult;
    }

    @Override
    public JsonResult checkResult(String taskId) {
        return null;
    }

    @Override
    public JsonResult checkTask(CustomsTaxCheckRequest customsTaxCheckRequest) {
        JsonResult jsonResult = customsTaxService.check(customsTaxCheckRequest);
        // Only a successful call touches the task table; a failed result is returned unchanged
        // without updating any task.
        if(jsonResult.isSuccess()){
            Map<String,Object> queryMap = new HashMap<>();
            queryMap.put("customs_no",customsTaxCheckRequest.getCustomsPaymentNo());
            // Only tasks still in the CRONSTATUS_0 state are candidates, so a task already moved
            // to CRONSTATUS_1 is not picked again.
            queryMap.put("status",CronStatusEnum.CRONSTATUS_0.getCode());
            List<TDxCustomsTaskEntity> entities = tDxCustomsTaskMapper.selectByMap(queryMap);
            if(CollectionUtils.isNotEmpty(entities)){
                TDxCustomsTaskEntity entity = entities.stream().findFirst().get();
                // The data payload goes through JSON text so that any object shape can be read as
                // a JSONObject; a missing taskId key stores null.
                JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(jsonResult.getData()));
                entity.setTaskId(jsonObject.getString("taskId"));
                // Example: a task with num 2 becomes 3 and moves to CRONSTATUS_1; num must be
                // non-null, or unboxing it throws.
                entity.setNum(entity.getNum()+1);
                entity.setStatus(CronStatusEnum.CRONSTATUS_1.getCode());
                entity.setUpdateTime(new Date());
                tDxCustomsTaskMapper.updateById(entity);
            }
        }
        return jsonResult;
    }

    /**
     * Copies response fields into a new entity with no id or statuses; optional fields are
     * converted only when present.
     */
    public TDxCustomsEntity copyEntity(CustomsTaxResultResponse resultResponse) {
        TDxCustomsEntity entity = new TDxCustomsEntity();
        //缴款书号码
        entity.setCustomsNo(resultResponse.getCustomsPaymentNo());
        //统一社会信用代码/纳税人识别号
        entity.setCompanyTaxNo(resultResponse.getBuyerTaxNo());
        //开票日期
        entity.setPaperDrewDate(resultResponse.getDateIssued());
        //应纳税额
        entity.setTaxAmount(resultResponse.getTaxAmount());
        //实交税额
        if (Objects.nonNull(resultResponse.getEffectiveTaxAmount())) {
            // A null amount leaves the field unset instead of reaching the BigDecimal constructor.
            entity.setEffectiveTaxAmount(new BigDecimal(resultResponse.getEffectiveTaxAmount()));
        }
        //认证状态
        entity.setIsCheck(resultResponse.getAuthStatus());
        //申报期
        entity.setTaxPeriod(resultResponse.getTaxPeriod());
        //认证时间
        if (StringUtils.isNotBlank(resultResponse.getCheckTime())) {
            // Check time arrives as numeric text, is parsed to a long and is formatted by
            // DateUtils; a blank value leaves it unset, and non-numeric text throws
            // NumberFormatException.
            entity.setCheckTime(DateUtils.format(Long.parseLong(resultResponse.getCheckTime())));
        }
        //签收时间
        if (StringUtils.isNotBlank(resultResponse.getEnsureTime())) {
            // Ensure time is stored unchanged as the sign time, without the parsing applied to
            // check time.
            entity.setSignTime(resultResponse.getEnsureTime());
        }
        //认证目的
        entity.setCheckPurpose(resultResponse.getAuthUse());
        //管理状态
        entity.setManageStatus(resultResponse.getManageStatus());
        //采集员
        entity.setUserName(resultResponse.getUserName());
        //异常信息
        entity.setAbnormalInfo(resultResponse.getAbnormalInfo());
        return entity;
    }

    /**
     * Returns the org name of the first organisation whose taxno equals taxNo, or null when none
     * matches.
     */
    public String queryCompanyName(String taxNo) {
        String companyName = null;
        QueryWrapper<TAcOrgEntity> wrapper = new QueryWrapper<>();
        wrapper.eq("taxno", taxNo);
        List<TAcOrgEntity> tAcOrgEntities = tAcOrgMapper.selectList(wrapper);
        if (CollectionUtils.isNotEmpty(tAcOrgEntities)) {
            companyName = tAcOrgEntities.stream().findFirst().get().getOrgName();
        }

        log.info("根据税号查询公司名称,税号:{},查询出的公司名称:{}", taxNo, companyName);
        return companyName;
    }
}
