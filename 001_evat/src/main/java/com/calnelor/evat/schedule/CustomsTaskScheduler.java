/*
 * Runs two scheduled jobs whose cron expressions come from configuration: one calls the service to
 * make customs tasks, the other calls it to process their results. Both jobs follow the same
 * pattern of logging a start line, calling the service and logging an end line.
 */
package com.calnelor.evat.schedule;

import com.calnelor.evat.modules.service.TDxCustomsTaskService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 海关信息(信息表及信息表明细)定时任务
 */
@Component
public class CustomsTaskScheduler {
    private static final Logger log = LoggerFactory.getLogger(CustomsTaskScheduler.class);

    @Autowired
    private TDxCustomsTaskService tDxCustomsTaskService;

    /**
     * 海关信息获取任务
     */
    @Scheduled(cron = "${task.CustomsTaskScheduler-cron}")
    public void CustomsTaskDeal() {
        log.info("CustomsTaskScheduler job 开始");
        // Any exception is caught and logged with its stack trace, so the end line is still
        // written and nothing propagates out of the job.
        try {
            tDxCustomsTaskService.makeCustomsTask();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        log.info("CustomsTaskScheduler job 结束");
    }

    /**
     * 海关信息获取结果解析任务
     */
    @Scheduled(cron = "${task.CustomsTaskResultScheduler-cron}")
    public void CustomsTaskResultDeal() {
        log.info("CustomsTaskResultScheduler job 开始");
        try {
            // Runs on its own cron, separate from the task-making job above.
            tDxCustomsTaskService.makeCustomsTaskResult();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        log.info("CustomsTaskSchedulerResult job 结束");
    }


}
