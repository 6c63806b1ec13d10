/*
 * Runs customs payment-certificate check tasks in two scheduled passes that share the task table
 * and its status and num columns. makeCustomsTask takes waiting tasks, rebuilds each stored
 * request and submits it through TDxCustomsService, then writes a send log. makeCustomsTaskResult
 * polls the tax service for tasks that have a taskId. From each answer it updates the linked
 * customs record and any linked summons, counts the attempt, and closes the task when a final
 * answer arrives or the attempts run out. checkRequest and copyCustomsTax rebuild a request from a
 * stored task's fields.
 */
package com.calnelor.evat.modules.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.customs.CustomsTaxCheckRequest;
import com.calnelor.evat.common.modules.taxware.CustomsTaxService;
import com.calnelor.evat.common.utils.DateUtils;
import com.calnelor.evat.domain.TDxCustomsEntity;
import com.calnelor.evat.domain.TDxCustomsLogEntity;
import com.calnelor.evat.domain.TDxCustomsTaskEntity;
import com.calnelor.evat.domain.checkresult.CheckResultEntity;
import com.calnelor.evat.enums.AuthResultEnum;
import com.calnelor.evat.enums.AuthUseEnum;
import com.calnelor.evat.enums.CheckResultEnum;
import com.calnelor.evat.enums.CronStatusEnum;
import com.calnelor.evat.enums.InvoiceCheckEnum;
import com.calnelor.evat.modules.mapper.TDxCustomsLogMapper;
import com.calnelor.evat.modules.mapper.TDxCustomsMapper;
import com.calnelor.evat.modules.mapper.TDxCustomsTaskMapper;
import com.calnelor.evat.modules.service.TDXCustomsSummonsService;
import com.calnelor.evat.modules.service.TDxCustomsService;
import com.calnelor.evat.modules.service.TDxCustomsTaskService;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TDxCustomsTaskServiceImpl implements TDxCustomsTaskService {

    private static final Logger log = LoggerFactory.getLogger(TDxCustomsTaskServiceImpl.class);

    @Autowired
    private TDxCustomsTaskMapper tDxCustomsTaskMapper;

    @Autowired
    private TDxCustomsMapper tDxCustomsMapper;

    @Autowired
    private TDxCustomsLogMapper tDxCustomsLogMapper;

    /**
     * Used only to poll results by taskId; the requests themselves go out through
     * tDxCustomsService.
     */
    @Autowired
    CustomsTaxService customsTaxService;

    @Autowired
    TDxCustomsService tDxCustomsService;

    /**
     * Updates the check state of summons records, keyed by the customs payment number.
     */
    @Autowired
    private TDXCustomsSummonsService summonsService;

    @Override
    public TDxCustomsTaskEntity queryObject(Long id) {
        return tDxCustomsTaskMapper.selectById(id);
    }

    @Override
    public List<TDxCustomsTaskEntity> queryList(Map<String, Object> map) {
        // MyBatis-Plus treats the map keys as column names and joins equality conditions on them.
        return tDxCustomsTaskMapper.selectByMap(map);
    }

    @Override
    public int save(TDxCustomsTaskEntity tDxCustomsTask) {
        return tDxCustomsTaskMapper.insert(tDxCustomsTask);
    }

    @Override
    public int update(TDxCustomsTaskEntity tDxCustomsTask) {
        return tDxCustomsTaskMapper.updateById(tDxCustomsTask);
    }

    /**
     * Upper bound on result polls per task: num counts polls, and reaching this value closes the
     * task.
     */
    private final Integer CHECK_NUM = 8;

    @Override
    public int saveTask(String params) {
        log.info("保存海关票任务数据:{}", params);
        // Fields are mapped from the JSON by property name; malformed JSON throws from the parse
        // before anything is inserted.
        TDxCustomsTaskEntity entity = JSONObject.toJavaObject(JSONObject.parseObject(params),TDxCustomsTaskEntity.class);
        return tDxCustomsTaskMapper.insert(entity);
    }

    @Override
    public void makeCustomsTask() {
        LambdaQueryWrapper<TDxCustomsTaskEntity> queryWrapper = new LambdaQueryWrapper<>();
        // Only these four purpose codes are picked up; tasks with any other authUse are never sent
        // by this pass.
        queryWrapper.in(TDxCustomsTaskEntity::getAuthUse, Arrays.asList(AuthUseEnum.AUTHUSE_01.getCode(),AuthUseEnum.AUTHUSE_03.getCode(),AuthUseEnum.AUTHUSE_10.getCode(),AuthUseEnum.AUTHUSE_30.getCode()));
        // Only waiting tasks with fewer than 5 attempts qualify; this method changes neither
        // status nor num itself.
        queryWrapper.eq(TDxCustomsTaskEntity::getStatus,CronStatusEnum.CRONSTATUS_0.getCode()).lt(TDxCustomsTaskEntity::getNum,5);
        queryWrapper.orderByAsc(TDxCustomsTaskEntity::getCreateTime);
        // Page 1 of size 50, oldest first, so each run handles at most 50 tasks and the rest wait
        // for later runs.
        Page<TDxCustomsTaskEntity> page = new Page<>(1L,50L);
        Page<TDxCustomsTaskEntity> iPage = tDxCustomsTaskMapper.selectPage(page,queryWrapper);
        log.info("CustomsTaskScheduler-本次执行任务数量:{}",iPage.getRecords().size());
        iPage.getRecords().forEach(task -> {
            // Each task has its own catch, so one failing task, including a sendMsg that does
            // not parse, does not stop the rest of the batch.
            try {
                // sendMsg holds the whole request as JSON and is parsed back into the request type
                // here.
                CustomsTaxCheckRequest request = JSON.toJavaObject(JSON.parseObject(task.getSendMsg()),CustomsTaxCheckRequest.class);
                log.info("海关票勾选定时任务发起请求:{}",JSON.toJSON(request));
                JsonResult result = tDxCustomsService.checkTask(request);
                // A 100 ms pause after each call paces the requests, so a full page of 50 adds at
                // least 5 s.
                Thread.sleep(100);
                // The send log is written only after checkTask returns; if it throws, no log row
                // is made.
                this.saveCustomsLog(task,result);
            } catch (Exception e) {
                log.error("海关票勾选定时任务发起请求失败:{}", task.getId(), e);
                // Restores the interrupt flag, which is cleared when the exception is thrown, so
                // the thread still reports the interrupt.
                if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            }
        });
    }

    @Override
    public void makeCustomsTaskResult() {
        LambdaQueryWrapper<TDxCustomsTaskEntity> queryWrapper = new LambdaQueryWrapper<>();
        // Picks tasks that were sent (status 1), have a taskId to poll with, and have used fewer
        // than CHECK_NUM polls.
        queryWrapper.eq(TDxCustomsTaskEntity::getStatus,CronStatusEnum.CRONSTATUS_1.getCode()).lt(TDxCustomsTaskEntity::getNum,CHECK_NUM)
                .isNotNull(TDxCustomsTaskEntity::getTaskId);
        queryWrapper.orderByAsc(TDxCustomsTaskEntity::getCreateTime);
        Page<TDxCustomsTaskEntity> page = new Page<>(1L,50L);
        Page<TDxCustomsTaskEntity> iPage = tDxCustomsTaskMapper.selectPage(page,queryWrapper);
        log.info("CustomsTaskResultScheduler-本次执行任务数量:{},",iPage.getRecords().size());
        iPage.getRecords().forEach(task -> {
            try {
                log.info("海关票勾选定时任务获取结果请求:{}",task.getTaskId());
                //海关专用缴款书主键
                if(Objects.nonNull(task.getCustomsId())) {
                    TDxCustomsEntity customsEntity = tDxCustomsMapper.selectById(task.getCustomsId());
                    JsonResult result = customsTaxService.checkResult(task.getTaskId());
                    // A result without data, such as a failed call, leaves nothing parsed, so num
                    // still rises and the raw result is kept below.
                    CheckResultEntity checkResultEntity = result.getData() == null ? null : JSON.toJavaObject(JSON.parseObject(result.getData().toString()),CheckResultEntity.class);
                    if(Objects.nonNull(checkResultEntity)){
                        //获取结果成功且任务标识为成功
                        if(StringUtils.equals(CheckResultEnum.RESULT_SUCCESS.getCode(),checkResultEntity.getCode())
                                && checkResultEntity.getResult().isTaskFlag()){
                            // For purpose 01 the summons is set to CHECK_4 whatever the auth
                            // result. The customs record becomes CHECK_4 on result 1, CHECK_5 on
                            // result N1, and is left unchanged otherwise.
                            if(StringUtils.equals(AuthUseEnum.AUTHUSE_01.getCode(),checkResultEntity.getResult().getCheckResult().getAuthUse())){
                                //更新关联的传唤单数据
                                summonsService.updateIsCheck(customsEntity.getCustomsNo(), InvoiceCheckEnum.CHECK_4.getCode());
                                customsEntity.setCheckTime(checkResultEntity.getResult().getCheckResult().getAuthTime());
                                if(StringUtils.equals(AuthResultEnum.AUTHRESULT_1.getCode(),checkResultEntity.getResult().getCheckResult().getAuthResult()))
                                    customsEntity.setIsCheck(InvoiceCheckEnum.CHECK_4.getCode().toString());
                                else if(StringUtils.equals(AuthResultEnum.AUTHRESULT_N1.getCode(),checkResultEntity.getResult().getCheckResult().getAuthResult()))
                                    customsEntity.setIsCheck(InvoiceCheckEnum.CHECK_5.getCode().toString());
                            }else if(StringUtils.equals(AuthUseEnum.AUTHUSE_10.getCode(),checkResultEntity.getResult().getCheckResult().getAuthUse())){
                                // When no auth time is returned, the uncheck time is the current
                                // time formatted by DateUtils.
                                if(StringUtils.isEmpty(checkResultEntity.getResult().getCheckResult().getAuthTime())){
                                    customsEntity.setUnCheckTime(DateUtils.format(new Date()));
                                }else{
                                    customsEntity.setUnCheckTime(checkResultEntity.getResult().getCheckResult().getAuthTime());
                                }
                                if(StringUtils.equals(AuthResultEnum.AUTHRESULT_1.getCode(),checkResultEntity.getResult().getCheckResult().getAuthResult())) {
                                    //更新关联的传唤单数据
                                    summonsService.updateIsCheck(customsEntity.getCustomsNo(), InvoiceCheckEnum.CHECK_9.getCode());
                                    customsEntity.setIsCheck(InvoiceCheckEnum.CHECK_9.getCode().toString());
                                }else if(StringUtils.equals(AuthResultEnum.AUTHRESULT_N1.getCode(),checkResultEntity.getResult().getCheckResult().getAuthResult()))
                                    customsEntity.setIsCheck(InvoiceCheckEnum.CHECK_N1.getCode().toString());
                                else if(StringUtils.equals(AuthResultEnum.AUTHRESULT_0.getCode(),checkResultEntity.getResult().getCheckResult().getAuthResult()))
                                    customsEntity.setIsCheck(InvoiceCheckEnum.CHECK_0.getCode().toString());
                            }
                            // These fields are copied for every purpose code once the result is
                            // successful and final.
                            customsEntity.setAuthRemark(checkResultEntity.getResult().getCheckResult().getAuthRemark());
                            customsEntity.setCheckPurpose(checkResultEntity.getResult().getCheckResult().getAuthUse());
                            // 设置税款所属期
                            customsEntity.setTaxPeriod(checkResultEntity.getResult().getCheckResult().getTaxPeriod());
                            // 设置勾选的有效抵扣税额
                            if(StringUtils.isNotEmpty(checkResultEntity.getResult().getCheckResult().getEffectiveTaxAmount()))
                                customsEntity.setEffectiveTaxAmount(new BigDecimal(checkResultEntity.getResult().getCheckResult().getEffectiveTaxAmount()));

                            customsEntity.setUpdateTime(new Date());
                            tDxCustomsMapper.updateById(customsEntity);
                            // Status 2 removes the task from the next poll query.
                            task.setStatus(CronStatusEnum.CRONSTATUS_2.getCode());
                        }else if(StringUtils.equals(CheckResultEnum.RESULT_FAIL.getCode(),checkResultEntity.getCode())){   //获取结果失败
                            // On a failed result, a record in state 3 moves to 5 and one in state
                            // 0 moves to N1; other states are kept. Any code that is neither
                            // success nor fail leaves the task open.
                            if(StringUtils.equals(InvoiceCheckEnum.CHECK_3.getCode().toString(),customsEntity.getIsCheck()))
                                customsEntity.setIsCheck(InvoiceCheckEnum.CHECK_5.getCode().toString());
                            else if(StringUtils.equals(InvoiceCheckEnum.CHECK_0.getCode().toString(),customsEntity.getIsCheck()))
                                customsEntity.setIsCheck(InvoiceCheckEnum.CHECK_N1.getCode().toString());
                            customsEntity.setUpdateTime(new Date());
                            tDxCustomsMapper.updateById(customsEntity);
                            task.setStatus(CronStatusEnum.CRONSTATUS_2.getCode());
                        }
                    }

                    // Every poll of a task with a customs id counts, whatever its outcome. For
                    // example, num 7 with a still-pending answer becomes 8, and the next check
                    // closes the task.
                    task.setNum(task.getNum()+1);
                    task.setUpdateTime(new Date());
                    // Keeps the parsed result when there is one, otherwise the raw JsonResult, so
                    // failed calls still leave a trace.
                    task.setResultMsg(Objects.nonNull(checkResultEntity) ? JSON.toJSONString(checkResultEntity) : JSON.toJSONString(result));
                    if(task.getNum() == CHECK_NUM)
                        task.setStatus(CronStatusEnum.CRONSTATUS_2.getCode());

                    tDxCustomsTaskMapper.updateById(task);
                    // One result log row is written per poll, after the task row is saved.
                    this.saveCustomsResultLog(customsEntity,checkResultEntity,task.getTaskId());
                }
                // The pause also applies to tasks skipped for lacking a customs id.
                Thread.sleep(100);
            } catch (Exception e) {
                log.error("海关票勾选定时任务获取结果失败:{}", task.getTaskId(), e);
                if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            }
        });
    }

    @Override
    public Object checkRequest(String taskId) {
        List<TDxCustomsTaskEntity> tasks = tDxCustomsTaskMapper.selectList(new LambdaQueryWrapper<TDxCustomsTaskEntity>()
                .eq(TDxCustomsTaskEntity::getTaskId, taskId));
        // Returns null when no task has this taskId. If several do, the first row returned is
        // used.
        return tasks.isEmpty() ? null : copyCustomsTax(tasks.get(0));
    }

    /**
     * Builds the request from the task's stored columns rather than from sendMsg. bb and debug are
     * fixed values, the same for every request.
     */
    public CustomsTaxCheckRequest copyCustomsTax(TDxCustomsTaskEntity entity){
        CustomsTaxCheckRequest request = new CustomsTaxCheckRequest();
        request.setCustomsId(entity.getCustomsId());//主键
        request.setCustomsPaymentNo(entity.getCustomsNo()); //海关缴款书号码
        request.setTaxNo(entity.getBuyerTaxNo());    //纳税人识别号
        request.setEffectiveTaxAmount(entity.getEffectiveTaxAmount());//有效抵扣税额
        request.setDateIssued(entity.getDateIssued());  //开票日期
        request.setAuthUse(entity.getAuthUse());
        request.setTaxPeriod(entity.getTaxPeriod()); //税款所属期
        request.setBb("4");
        request.setDebug("1");
        return request;
    }

    /**
     * Records one send attempt under the system user, with the check time set to now and the type
     * taken from the task's purpose.
     */
    public void saveCustomsLog(TDxCustomsTaskEntity entity,JsonResult result){
        TDxCustomsLogEntity logEntity = new TDxCustomsLogEntity();
        logEntity.setCustomsId(entity.getCustomsId());
        logEntity.setCustomsNo(entity.getCustomsNo());
        logEntity.setCheckTime(new Date());
        logEntity.setType(entity.getAuthUse());  //类型
        logEntity.setUserName("系统操作");
        if(result.isSuccess()){
            // The data is serialized and parsed again so that whatever shape it has can be read as
            // a JSONObject; taskId stays unset when the call did not succeed.
            JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(result.getData()));
            logEntity.setTaskId(jsonObject.getString("taskId"));
        }
        tDxCustomsLogMapper.insert(logEntity);
    }

    /**
     * Records one poll outcome. The status is the returned auth result when the code is success,
     * even if taskFlag was false, and "-1" for any other code or when nothing was parsed.
     */
    public void saveCustomsResultLog(TDxCustomsEntity customsEntity,CheckResultEntity checkResultEntity,String taskId){
        TDxCustomsLogEntity logEntity = new TDxCustomsLogEntity();
        logEntity.setCustomsId(customsEntity.getId());
        logEntity.setCustomsNo(customsEntity.getCustomsNo());
        logEntity.setType(customsEntity.getCheckPurpose());
        logEntity.setResultMsg(Objects.nonNull(checkResultEntity) ? JSON.toJSONString(checkResultEntity) : "获取结果失败");
        if(Objects.nonNull(checkResultEntity)){
            if(StringUtils.equals(CheckResultEnum.RESULT_SUCCESS.getCode(),checkResultEntity.getCode())){
                logEntity.setResultStatus(checkResultEntity.getResult().getCheckResult().getAuthResult());
                logEntity.setType(customsEntity.getCheckPurpose());
                logEntity.setCheckResultTime(checkResultEntity.getResult().getCheckResult().getAuthTime());
            }else{
                logEntity.setResultStatus("-1");
            }
        }else{
            logEntity.setResultStatus("-1");
        }
        logEntity.setTaskId(taskId);
        logEntity.setCreateTime(new Date());
        logEntity.setUserName("系统操作");
        tDxCustomsLogMapper.insert(logEntity);
    }
}
