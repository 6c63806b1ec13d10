/*
 * Turns OFD invoice files into parsed invoice data and, on the verify path, carries that data on
 * to authenticity checking and file storage. Both endpoints copy the request into a fresh
 * AnalysisOfdRequest and log it before handing it to OfdService. The verify endpoint chains three
 * steps in order: parse, verify the extracted invoice fields synchronously, then store the file. A
 * failure at any step returns that step's result and skips the later steps, so nothing is stored
 * for a file that did not parse or verify.
 */
package com.calnelor.evat.modules.controller;

import com.alibaba.fastjson.JSON;
import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.verify.AnalysisOfdRequest;
import com.calnelor.evat.common.domain.verify.AnalysisOfdResponse;
import com.calnelor.evat.common.domain.verify.InvoiceMain;
import com.calnelor.evat.common.domain.verify.VerificationRequest;
import com.calnelor.evat.common.modules.verify.OfdService;
import com.calnelor.evat.common.modules.verify.VerifyService;
import com.calnelor.evat.modules.service.FileStoreService;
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
@RequestMapping("/janus/ofd")
public class OfdController {

    private static final Logger log = LoggerFactory.getLogger(OfdController.class);

    @Autowired
    private OfdService ofdService;

    @Autowired
    private VerifyService verifyService;

    @Autowired
    private FileStoreService fileStoreService;

    @Autowired
    private InvoiceVerifyService invoiceVerifyService;

    @PostMapping
    public JsonResult analysisOfd(@RequestBody AnalysisOfdRequest analysisOfdRequest) {
        AnalysisOfdRequest newAnalysisOfdRequest = new AnalysisOfdRequest();
        // Later calls work on this shallow property copy of the bound body, and the log line
        // serialises the copy.
        BeanUtils.copyProperties(analysisOfdRequest, newAnalysisOfdRequest);
        log.info("analysisOfd newAnalysisOfdRequest:{}", JSON.toJSONString(newAnalysisOfdRequest));
        // The parse result, success or failure, is returned to the caller unchanged.
        return ofdService.analysisOfd(newAnalysisOfdRequest);
    }

    @PostMapping("/verify")
    public JsonResult analysisOfdSync(@RequestBody AnalysisOfdRequest analysisOfdRequest) {
        AnalysisOfdRequest newAnalysisOfdRequest = new AnalysisOfdRequest();
        BeanUtils.copyProperties(analysisOfdRequest, newAnalysisOfdRequest);
        log.info("analysisOfdSync newAnalysisOfdRequest:{}", JSON.toJSONString(newAnalysisOfdRequest));
        JsonResult jsonResult = ofdService.analysisOfd(newAnalysisOfdRequest);
        if (jsonResult.isFail()) {
            return jsonResult;
        }
        // A successful parse is expected to carry an OfdResponseResult as its data; any other data
        // type makes this cast throw ClassCastException.
        AnalysisOfdResponse.OfdResponseResult ofdResponseResult = (AnalysisOfdResponse.OfdResponseResult) jsonResult.getData();
        InvoiceMain invoiceMain = ofdResponseResult.getInvoiceMain();
        // Builds the verification input from the parsed invoice header: number, code, draw date,
        // check code and both amounts. The amount without tax goes into amount, and the source
        // system comes from the caller's request.
        VerificationRequest verificationRequest = new VerificationRequest();
        verificationRequest.setInvoiceNo(invoiceMain.getInvoiceNo());
        verificationRequest.setInvoiceCode(invoiceMain.getInvoiceCode());
        verificationRequest.setPaperDrewDate(invoiceMain.getPaperDrewDate());
        verificationRequest.setCheckCode(invoiceMain.getCheckCode());
        verificationRequest.setAmountWithTax(invoiceMain.getAmountWithTax());
        verificationRequest.setAmount(invoiceMain.getAmountWithoutTax());
        verificationRequest.setSystemOrig(newAnalysisOfdRequest.getSystemOrig());
        JsonResult verifyJsonResult = invoiceVerifyService.invoiceVerifySync(verificationRequest);
        if (verifyJsonResult.isFail()) {
            return verifyJsonResult;
        }
        // Storage runs only after verification succeeds, and its own outcome is not checked; the
        // caller receives the verification result.
        fileStoreService.analysisOfdStore(ofdResponseResult, newAnalysisOfdRequest);
        return verifyJsonResult;
    }

}
