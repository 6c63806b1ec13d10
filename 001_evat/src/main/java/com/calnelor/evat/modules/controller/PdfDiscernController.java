/*
 * Handles PDF invoice recognition through PdfDiscernService, with asynchronous and synchronous
 * variants for starting recognition and for querying results by task id. The verify endpoint runs
 * recognition synchronously and rejects unsuccessful or non-invoice results. It then parses the
 * recognised fields into a verification request and verifies it synchronously; only when that
 * succeeds does it store the file with the verification result. The query endpoints require a
 * non-blank taskIds string before calling the service. The asynchronous endpoints catch exceptions
 * and return a fixed retry message, while the synchronous ones let exceptions propagate.
 */
package com.calnelor.evat.modules.controller;

import com.alibaba.fastjson.JSON;
import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.pdfDiscern.DiscernRequest;
import com.calnelor.evat.common.domain.pdfDiscern.DiscernResult;
import com.calnelor.evat.common.domain.pdfDiscern.DiscernResultDetail;
import com.calnelor.evat.common.domain.verify.VerificationRequest;
import com.calnelor.evat.common.domain.verify.VerificationResponse;
import com.calnelor.evat.common.modules.pdf.PdfDiscernService;
import com.calnelor.evat.modules.service.FileStoreService;
import com.calnelor.evat.modules.service.InvoiceVerifyService;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/janus/pdf")
public class PdfDiscernController {

    private static final Logger log = LoggerFactory.getLogger(PdfDiscernController.class);

    @Autowired
    private PdfDiscernService pdfDiscernService;

    @Autowired
    private FileStoreService fileStoreService;

    @Autowired
    private InvoiceVerifyService invoiceVerifyService;

    /**
     * PDF发票识别
     *
     * @param discernRequest
     * @return
     */
    @PostMapping
    public JsonResult pdfDiscern(@RequestBody DiscernRequest discernRequest) {
        try {
            // Any exception from the service is logged and replaced by the fixed message below.
            return pdfDiscernService.pdfDiscern(discernRequest);
        } catch (Exception e) {
            log.error("error=", e);
        }
        return JsonResult.error("发起识别失败，请稍后重试。");
    }

    /**
     * PDF发票识别（同步）
     *
     * @param discernRequest
     * @return
     */
    @PostMapping("/sync")
    public JsonResult pdfDiscernSync(@RequestBody DiscernRequest discernRequest) {
        // No copy, logging or exception handling is done here; the service result is returned as
        // is.
        return pdfDiscernService.pdfDiscernSync(discernRequest);
    }

    /**
     * PDF发票识别并验真
     *
     * @param discernRequest
     * @return
     */
    @PostMapping("/sync/verify")
    public JsonResult pdfDiscernVerify(@RequestBody DiscernRequest discernRequest) {
        DiscernRequest newDiscernRequest = new DiscernRequest();
        BeanUtils.copyProperties(discernRequest, newDiscernRequest);
        log.info("pdfDiscernQuery newDiscernRequest:{}", JSON.toJSONString(newDiscernRequest));
        // The encoded file is captured before recognition and written back before storage, so the
        // store receives the file as submitted whatever the recognition call leaves in that field.
        // A null file becomes an empty string.
        String fileEncode = Optional.ofNullable(newDiscernRequest)
                .map(DiscernRequest::getFile).orElse("");
        JsonResult jsonResult = pdfDiscernService.pdfDiscernSync(newDiscernRequest);
        if (jsonResult.isFail()) {
            // Prefixing the service's failure message lets the caller tell a recognition failure
            // from a verification failure.
            jsonResult.setMessage("发起识别错误：" + jsonResult.getMessage());
            return jsonResult;
        }
        DiscernResult discernResult = (DiscernResult) jsonResult.getData();
        Integer discernStatus = discernResult.getDiscernStatus();
        // Only a status equal to DiscernResult.CODE_SUCCESS continues; any other status is
        // reported as no result yet.
        if (!discernStatus.equals(DiscernResult.CODE_SUCCESS)) {
            return JsonResult.error("识别失败：未获取到识别结果，请稍后重试。");
        }
        // These document type codes, compared ignoring case, are rejected as non-invoice files
        // before any verification is attempted.
        if (StringUtils.equalsAnyIgnoreCase(discernResult.getDocumentType(), "90009999", "90009998", "90001008", "90001009")) {
            return JsonResult.error("识别失败：非发票类型文件。");
        }
        // The recognised fields arrive as a JSON string and are parsed into DiscernResultDetail.
        DiscernResultDetail discernResultDetail = JSON.parseObject(discernResult.getDiscernResult(), DiscernResultDetail.class);
        VerificationRequest verificationRequest = new VerificationRequest();
        verificationRequest.setInvoiceNo(discernResultDetail.getInvoiceNo());
        verificationRequest.setInvoiceCode(discernResultDetail.getInvoiceCode());
        verificationRequest.setPaperDrewDate(discernResultDetail.getInvoiceTime());
        verificationRequest.setCheckCode(discernResultDetail.getCheckCode());
        // Missing amounts become empty strings, and present ones are written with toPlainString,
        // so they never use exponent notation. Total amount fills amount, and the total with tax
        // fills amountWithTax.
        verificationRequest.setAmount(null == discernResultDetail.getTotalAmount() ? "" : discernResultDetail.getTotalAmount().toPlainString());
        verificationRequest.setAmountWithTax(null == discernResultDetail.getTotalAmountTaxNum() ? "" : discernResultDetail.getTotalAmountTaxNum().toPlainString());
        verificationRequest.setSystemOrig(newDiscernRequest.getSystemOrig());
        JsonResult verifyJsonResult = invoiceVerifyService.invoiceVerifySync(verificationRequest);
        if (verifyJsonResult.isFail()) {
            return verifyJsonResult;
        }
        // A successful verification is expected to carry a VerificationResult as its data.
        VerificationResponse.VerificationResult verificationResult = (VerificationResponse.VerificationResult) verifyJsonResult.getData();
        newDiscernRequest.setFile(fileEncode);
        // The storage outcome is not checked; the verification result is returned.
        fileStoreService.pdfDiscernStore(verificationResult, newDiscernRequest);
        return verifyJsonResult;
    }

    @PostMapping("/query")
    public JsonResult pdfDiscernQuery(@RequestBody DiscernRequest discernRequest) {
        DiscernRequest newDiscernRequest = new DiscernRequest();
        BeanUtils.copyProperties(discernRequest, newDiscernRequest);
        log.info("pdfDiscernQuery newDiscernRequest:{}", JSON.toJSONString(newDiscernRequest));
        try {
            // Blank covers null, empty and whitespace-only taskIds, so a value of only spaces is
            // rejected here.
            if ((newDiscernRequest == null) || StringUtils.isBlank(newDiscernRequest.getTaskIds())) {
                return JsonResult.error("taskIds必填，请确认后重试。");
            }
            // The taskIds string is passed through unsplit, and any handling of several ids is
            // left to the service.
            return pdfDiscernService.pdfDiscernQuery(newDiscernRequest.getTaskIds());
        } catch (Exception e) {
            log.error("error=", e);
        }
        return JsonResult.error("查询识别结果失败，请稍后重试。");
    }

    @PostMapping("/query/sync")
    public JsonResult pdfDiscernQuerySync(@RequestBody DiscernRequest discernRequest) {
        DiscernRequest newDiscernRequest = new DiscernRequest();
        BeanUtils.copyProperties(discernRequest, newDiscernRequest);
        log.info("pdfDiscernQuerySync newDiscernRequest:{}", JSON.toJSONString(newDiscernRequest));
        if ((newDiscernRequest == null) || StringUtils.isBlank(newDiscernRequest.getTaskIds())) {
            return JsonResult.error("taskIds必填，请确认后重试。");
        }
        // Unlike /query, exceptions from the service are not caught here.
        return pdfDiscernService.pdfDiscernQuerySync(newDiscernRequest.getTaskIds());
    }
}
