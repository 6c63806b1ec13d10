/*
 * Exposes two POST endpoints under /janus/xml that send an XML-analysis request to XmlService. The
 * root endpoint returns the analysis result unchanged. The /verify endpoint goes further: it
 * builds a verification request from the parsed invoice header and runs it through
 * InvoiceVerifyService synchronously. Only when both steps succeed does it hand the verification
 * result and the request to FileStoreService for storage. Each handler copies the bound body into
 * a fresh object before logging and forwarding it.
 */
package com.calnelor.evat.modules.controller;

import com.alibaba.fastjson.JSON;
import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.verify.AnalysisXmlRequest;
import com.calnelor.evat.common.domain.verify.AnalysisXmlResult;
import com.calnelor.evat.common.domain.verify.VerificationRequest;
import com.calnelor.evat.common.domain.verify.VerificationResponse;
import com.calnelor.evat.common.modules.verify.XmlService;
import com.calnelor.evat.modules.service.FileStoreService;
import com.calnelor.evat.modules.service.InvoiceVerifyService;
import com.calnelor.evat.modules.service.TDxRecordInvoiceService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * xml解析<br/>
 */
@RestController
@RequestMapping("/janus/xml")
public class XmlController {
    private static final Logger log = LoggerFactory.getLogger(XmlController.class);

    @Autowired
    private XmlService xmlService;
    @Autowired
    private InvoiceVerifyService invoiceVerifyService;
    @Autowired
    private FileStoreService fileStoreService;

    @Autowired
    private TDxRecordInvoiceService tDxRecordInvoiceService;

    @PostMapping
    public JsonResult analysisXml(@RequestBody AnalysisXmlRequest analysisXmlRequest) {
        AnalysisXmlRequest newAnalysisXmlRequest = new AnalysisXmlRequest();
        // BeanUtils.copyProperties copies matching getter/setter properties by reference, so the
        // services get a separate top-level object but share any nested objects with the bound
        // body.
        BeanUtils.copyProperties(analysisXmlRequest, newAnalysisXmlRequest);
        log.info("analysisXml newAnalysisXmlRequest:{}", JSON.toJSONString(newAnalysisXmlRequest));
        return xmlService.analysisXml(newAnalysisXmlRequest);
    }

    /**
     * 解析xml并同步查验
     */
    @PostMapping("/verify")
    public JsonResult analysisXmlSync(@RequestBody AnalysisXmlRequest analysisXmlRequest) {
        AnalysisXmlRequest newAnalysisXmlRequest = new AnalysisXmlRequest();
        BeanUtils.copyProperties(analysisXmlRequest, newAnalysisXmlRequest);
        log.info("analysisXmlSync newAnalysisXmlRequest:{}", JSON.toJSONString(newAnalysisXmlRequest));
        JsonResult jsonResult = xmlService.analysisXml(newAnalysisXmlRequest);
        // An analysis failure is returned as-is, so the caller sees the service's own error and no
        // verification or storage happens.
        if (jsonResult.isFail()) {
            return jsonResult;
        }
        // The cast relies on a successful analysisXml carrying an AnalysisXmlResult as its data;
        // any other type throws ClassCastException here.
        AnalysisXmlResult analysisXmlResult = (AnalysisXmlResult) jsonResult.getData();
        AnalysisXmlResult.InvoiceMainDTO invoiceMain = analysisXmlResult.getInvoiceMain();
        VerificationRequest verificationRequest = new VerificationRequest();
        verificationRequest.setInvoiceNo(invoiceMain.getInvoiceNo());
        verificationRequest.setPaperDrewDate(invoiceMain.getPaperDrewDate());
        verificationRequest.setAmountWithTax(invoiceMain.getAmountWithTax());
        // The verification amount is taken from amountWithoutTax. systemOrig comes from the
        // caller's request, not from the parsed XML.
        verificationRequest.setAmount(invoiceMain.getAmountWithoutTax());
        verificationRequest.setSystemOrig(newAnalysisXmlRequest.getSystemOrig());
        JsonResult verifyJsonResult = invoiceVerifyService.invoiceVerifySync(verificationRequest);
        // Returning here means the XML is stored only for invoices whose synchronous verification
        // succeeded.
        if (verifyJsonResult.isFail()) {
            return verifyJsonResult;
        }
        // The cast relies on a successful invoiceVerifySync carrying a VerificationResult; storage
        // receives that result together with the copied request.
        VerificationResponse.VerificationResult verificationResult = (VerificationResponse.VerificationResult) verifyJsonResult.getData();
        // xml文件存储
        fileStoreService.analysisXmlStore(verificationResult, newAnalysisXmlRequest);
        return verifyJsonResult;
    }

}
