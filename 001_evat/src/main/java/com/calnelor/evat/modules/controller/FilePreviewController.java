/*
 * Renders invoice source file previews and streams downloads. Each handler filters the path id
 * with CommonUtils.strSecurityFilter and asks FileStoreService, whose Either carries an error
 * message on the Left or the file data on the Right. Preview handlers put either a message or a
 * data attribute into the model and return a view name. The download handler writes the decoded
 * bytes, or the error text, straight to the servlet response.
 */
package com.calnelor.evat.modules.controller;

import com.alibaba.fastjson.JSON;
import com.calnelor.evat.common.constant.enums.InvoiceFileTypeEnum;
import com.calnelor.evat.common.domain.file.FileStoreResponse;
import com.calnelor.evat.common.domain.file.FileViewRequest;
import com.calnelor.evat.common.domain.file.FileViewResponse;
import com.calnelor.evat.common.utils.CommonUtils;
import com.calnelor.evat.modules.service.FileStoreService;

import io.vavr.control.Either;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/file/preview")
public class FilePreviewController {

    private static final Logger log = LoggerFactory.getLogger(FilePreviewController.class);

    @Autowired
    private FileStoreService fileStoreService;

    /**
     * 预览文件
     */
    @RequestMapping("/{businessDataId}.html")
    public String preview(Model model,@PathVariable("businessDataId") String businessDataId){
    	String newBusinessDataId = CommonUtils.strSecurityFilter(businessDataId);
        FileViewRequest fileViewRequest = new FileViewRequest();
        fileViewRequest.setBusinessDataId(newBusinessDataId);
        log.info("预览发票源文件:{}",newBusinessDataId);
        // On a Left the message is shown through the preview_pdf view, whatever the file type.
        Either<String, FileViewResponse> either = fileStoreService.filePreview(fileViewRequest);
        if(either.isLeft()){
            log.info("预览发票源文件失败:{}",either.getLeft());
            model.addAttribute("message",either.getLeft());
            return "preview_pdf";
        }
        FileViewResponse fileViewResponse = either.get();
        log.info("预览发票源文件={}", JSON.toJSONString(fileViewResponse));
        model.addAttribute("data", fileViewResponse);
        // XML and PDF are matched by exact suffix, while JPG and JPEG are matched ignoring case.
        // Any other type falls back to preview_pdf.
        if(InvoiceFileTypeEnum.TYPE_OF_XML.getSuffix().equals(fileViewResponse.getFileType())){
            return "preview_xml";
        }else if(InvoiceFileTypeEnum.TYPE_OF_PDF.getSuffix().equals(fileViewResponse.getFileType())){
            return "preview_pdf";
        }else if(StringUtils.equalsAnyIgnoreCase(fileViewResponse.getFileType(),InvoiceFileTypeEnum.TYPE_OF_JPG.getSuffix(),InvoiceFileTypeEnum.TYPE_OF_JPEG.getSuffix())){
            return "preview_img";
        }
        return "preview_pdf";
    }

    /**
     * 下载发票源文件
     */
    @RequestMapping("/download/{invoiceNoCode}")
    public void downInvoiceSourceFile(HttpServletResponse response,@PathVariable("invoiceNoCode") String invoiceNoCode) throws Exception{
    	// The id is filtered before it is logged or looked up.
    	invoiceNoCode = CommonUtils.strSecurityFilter(invoiceNoCode);
        log.info("download source file id:{}",invoiceNoCode);
        Either<String, FileStoreResponse> either = fileStoreService.downInvoiceSourceFile(invoiceNoCode);
        if(either.isLeft()){
            // On failure the error text becomes the response body in place of a file, and no
            // attachment header is set.
            response.setContentType("text/html; chartset=UTF-8");
            response.setCharacterEncoding("UTF-8");
            PrintWriter printWriter = response.getWriter();
            printWriter.print(either.getLeft());
            return;
        }
        FileStoreResponse fileStoreResponse = either.get();
        // reset clears any buffered content and headers before the attachment headers are set. The
        // download name is the stored file name prefixed with "file_".
        response.reset();
        response.setContentType("application/octet-stream");
        response.setHeader("Content-disposition",  "attachment;filename=file_" + fileStoreResponse.getFileName());
        // The whole file is Base64-decoded in memory and written in one call.
        response.getOutputStream().write(Base64.decodeBase64(fileStoreResponse.getFileEncode()));
        response.getOutputStream().flush();
        response.getOutputStream().close();
    }

    /**
     * 预览pdf
     */
    @RequestMapping("/{businessDataId}.pdf")
    public String pdfPreview(Model model,@PathVariable("businessDataId") String businessDataId){
    	// Always returns preview_pdf; only the model attribute differs between success and
    	// failure.
    	String newBusinessDataId = CommonUtils.strSecurityFilter(businessDataId);
        FileViewRequest fileViewRequest = new FileViewRequest();
        fileViewRequest.setBusinessDataId(newBusinessDataId);
		log.info("pdfPreview businessDataId:{}",newBusinessDataId);
        Either<String, FileViewResponse> either = fileStoreService.pdfPreview(fileViewRequest);
        if(either.isLeft()){
            model.addAttribute("message",either.getLeft());
            return "preview_pdf";
        }
        model.addAttribute("data", either.get());
        return "preview_pdf";
    }

    /**
     * 预览xml
     */
    @RequestMapping("/{businessDataId}.xml")
    public String xmlPreview(Model model,@PathVariable("businessDataId") String businessDataId){
    	String newBusinessDataId = CommonUtils.strSecurityFilter(businessDataId);
        FileViewRequest fileViewRequest = new FileViewRequest();
        fileViewRequest.setBusinessDataId(newBusinessDataId);
        // Like pdfPreview but with preview_xml and no logging; the view name is the same on both
        // paths.
        Either<String, FileViewResponse> either = fileStoreService.xmlPreview(fileViewRequest);
        if(either.isLeft()){
            model.addAttribute("message",either.getLeft());
            return "preview_xml";
        }
        model.addAttribute("data", either.get());
        return "preview_xml";
    }

}
