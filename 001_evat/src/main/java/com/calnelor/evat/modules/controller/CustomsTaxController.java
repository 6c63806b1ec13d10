/*
 * Exposes REST endpoints that pass customs tax check requests and results on to CustomsTaxService,
 * TDxCustomsService and TDxCustomsTaskService, and returns their JsonResult. Request bodies are
 * copied into fresh instances before they are logged and forwarded. Path ids go through
 * CommonUtils.strSecurityFilter first. The last two endpoints run the task service's request step
 * and result step on demand, and reply with a fixed success message.
 */
package com.calnelor.evat.modules.controller;

import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.customs.CustomsTaxCheckRequest;
import com.calnelor.evat.common.domain.customs.CustomsTaxResultResponse;
import com.calnelor.evat.common.modules.taxware.CustomsTaxService;
import com.calnelor.evat.common.utils.CommonUtils;
import com.calnelor.evat.modules.service.TDxCustomsService;
import com.calnelor.evat.modules.service.TDxCustomsTaskService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/janus/customstax")
public class CustomsTaxController {
	
	private static final Logger log = LoggerFactory.getLogger(CustomsTaxController.class);
	
	@Autowired
	private CustomsTaxService customsTaxService;
	
	@Autowired
	private TDxCustomsService tDxCustomsService;

	@Autowired
	private TDxCustomsTaskService tDxCustomsTaskService;
	
    @PostMapping("/check")
    public JsonResult check(@RequestBody CustomsTaxCheckRequest customsTaxCheckRequest) {
    	// BeanUtils.copyProperties carries over only the properties that have matching getters and
    	// setters, and the service receives this copy rather than the deserialized body.
    	CustomsTaxCheckRequest newCustomsTaxCheckRequest = new CustomsTaxCheckRequest();
		BeanUtils.copyProperties(customsTaxCheckRequest,newCustomsTaxCheckRequest);
		log.info("check newCustomsTaxCheckRequest:{}",newCustomsTaxCheckRequest);    	
        return customsTaxService.check(newCustomsTaxCheckRequest);
    }
    
    @GetMapping("/checkResult/{taskId}")
    public JsonResult checkResult(@PathVariable String taskId) {
    	// The filtered id, not the raw path segment, is what gets logged and looked up.
    	String newTaskId = CommonUtils.strSecurityFilter(taskId);
		log.info("checkResult newTaskId:{}",newTaskId);    	
    	return customsTaxService.checkResult(newTaskId);
    }

	/**
	 * Uses the same copy-and-log steps as check, but sends the request to
	 * TDxCustomsService.checkTask instead of CustomsTaxService.
	 */
	@PostMapping("/checkTask")
	public JsonResult checkTask(@RequestBody CustomsTaxCheckRequest customsTaxCheckRequest) {
		CustomsTaxCheckRequest newCustomsTaxCheckRequest = new CustomsTaxCheckRequest();
		BeanUtils.copyProperties(customsTaxCheckRequest,newCustomsTaxCheckRequest);
		log.info("check newCustomsTaxCheckRequest:{}",newCustomsTaxCheckRequest);
		return tDxCustomsService.checkTask(newCustomsTaxCheckRequest);
	}

	/**
	 * Whatever saveCustoms returns is wrapped in JsonResult.data, so the caller sees the save
	 * result as the payload.
	 */
	@PostMapping("/testSave")
	public JsonResult testSave(@RequestBody CustomsTaxResultResponse resultResponse) {
		CustomsTaxResultResponse newCustomsTaxResultResponse = new CustomsTaxResultResponse();
		BeanUtils.copyProperties(resultResponse,newCustomsTaxResultResponse);
		log.info("testSave newCustomsTaxResultResponse:{}",newCustomsTaxResultResponse);
		return JsonResult.data(tDxCustomsService.saveCustoms(newCustomsTaxResultResponse));
	}

	/**
	 * The body is taken as a raw string and passed to saveTask without being parsed here.
	 */
	@PostMapping("/testTaskSave")
	public JsonResult testTaskSave(@RequestBody String params) {
		return JsonResult.data(tDxCustomsTaskService.saveTask(params));
	}

	/**
	 * As with testTaskSave, the raw body string goes straight to checkRequest.
	 */
	@PostMapping("/checkRequest")
	public JsonResult checkRequest(@RequestBody String params) {
		return JsonResult.data(tDxCustomsTaskService.checkRequest(params));
	}

	/**
	 * The success message is returned only if makeCustomsTask returns without throwing; an
	 * exception propagates out of the handler.
	 */
	@PostMapping("/makeCustomsTask")
	public JsonResult makeCustomsTask() {
		tDxCustomsTaskService.makeCustomsTask();
		return JsonResult.ok("手动触发定时勾选请求成功");
	}

	/**
	 * Same pattern for the result-fetching step: the ok message is sent only after
	 * makeCustomsTaskResult returns normally.
	 */
	@PostMapping("/makeCustomsTaskResult")
	public JsonResult makeCustomsTaskResult() {
		tDxCustomsTaskService.makeCustomsTaskResult();
		return JsonResult.ok("手动触发定时勾选结果获取成功");
	}
}
