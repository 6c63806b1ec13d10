/*
 * Accepts invoice feature data for authenticity verification on two paths. The base path hands the
 * data to VerifyService, and the /sync path hands it to InvoiceVerifyService.invoiceVerifySync,
 * the same synchronous check the PDF and OFD verify endpoints run before storing files. Each
 * endpoint copies the request into a new VerificationRequest and logs it as JSON first. Results
 * are returned unchanged, and no exceptions are caught here.
 */
package com.calnelor.evat.modules.controller;

import com.alibaba.fastjson.JSON;
import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.verify.VerificationRequest;
import com.calnelor.evat.common.modules.verify.VerifyService;
import com.calnelor.evat.modules.service.InvoiceVerifyService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/janus/verify")
public class VerifyController {

    private static final Logger log = LoggerFactory.getLogger(VerifyController.class);

    @Autowired
    private VerifyService verifyService;

    @Autowired
    private InvoiceVerifyService invoiceVerifyService;

    /**
     * @param verificationRequest 发票特征数据
     * @return -
     */
    @PostMapping
    public JsonResult invoiceVerify(@RequestBody VerificationRequest verificationRequest) {
        VerificationRequest newVerificationRequest = new VerificationRequest();
        // This is a shallow property copy, so the service receives the copy rather than the bound
        // body.
        BeanUtils.copyProperties(verificationRequest, newVerificationRequest);
        log.info("invoiceVerify newVerificationRequest:{}", JSON.toJSONString(newVerificationRequest));

        return verifyService.invoiceVerify(newVerificationRequest);
    }

    @PostMapping("/sync")
    public JsonResult invoiceVerifySync(@RequestBody VerificationRequest verificationRequest) {
        VerificationRequest newVerificationRequest = new VerificationRequest();
        BeanUtils.copyProperties(verificationRequest, newVerificationRequest);
        log.info("invoiceVerifySync newVerificationRequest:{}", JSON.toJSONString(newVerificationRequest));
        // The synchronous result is passed back as is, whether it succeeded or failed.
        return invoiceVerifyService.invoiceVerifySync(newVerificationRequest);
    }
}
