/*
 * Runs one scheduled job, on a cron expression read from configuration, that calls the service to
 * save input invoice data and logs its start and end.
 */
package com.calnelor.evat.schedule;

import com.calnelor.evat.modules.service.NgsTaskService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * NGS 进项发票定时任务
 */
@Component
public class NGSTaskScheduler {
	private static final Logger log = LoggerFactory.getLogger(NGSTaskScheduler.class);

	@Autowired
	private NgsTaskService ngsTaskService;

	/**
	 * ngs 进项发票数据采集任务
	 */
	@Scheduled(cron = "${task.NGSTaskScheduler-cron}")
	public void ngsAuthInvoiceCollectTask() {
		log.info("ngsAuthCollectTask job 开始");
		try {
			// An exception from the service is logged with its stack trace and goes no further
			// than this method.
			ngsTaskService.saveNgsInputInvoice();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		log.info("ngsAuthCollectTask job 结束");
	}

}
