/*
 * Parses an uploaded invoice file, passed as a string in the request, into a FileAnalysisResponse.
 * The request is copied and checked by valid, then dispatched on the suffix of its file type. ofd
 * goes to OfdService, xml goes to XmlService, and pdf is parsed in-process with FPUtils, whose
 * date is normalized by formatPaperDrewDate. A failed ofd or xml parse returns a generic error
 * result. Every branch that succeeds ends in JsonResult.data with the built response.
 */
package com.calnelor.evat.modules.controller;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.ele.parse.entity.FPEntity;
import com.ele.parse.utils.FPUtils;
import com.ele.parse.utils.InvokeUtil;
import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.file.FileAnalysisRequest;
import com.calnelor.evat.common.domain.file.FileAnalysisResponse;
import com.calnelor.evat.common.domain.verify.AnalysisOfdRequest;
import com.calnelor.evat.common.domain.verify.AnalysisOfdResponse;
import com.calnelor.evat.common.domain.verify.AnalysisXmlRequest;
import com.calnelor.evat.common.domain.verify.AnalysisXmlResult;
import com.calnelor.evat.common.domain.verify.InvoiceMain;
import com.calnelor.evat.common.modules.verify.OfdService;
import com.calnelor.evat.common.modules.verify.XmlService;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("/inner/file/analysis")
@RestController
public class FileAnalysisController {
    private static final Logger log = LoggerFactory.getLogger(FileAnalysisController.class);
    @Autowired
    private OfdService ofdService;
    @Autowired
    private XmlService xmlService;

	/**
	 * @Description 解析文件上传
	 */
	@RequestMapping("")
	public JsonResult<FileAnalysisResponse> parse(@RequestBody FileAnalysisRequest fileAnalysisRequest) {
		FileAnalysisRequest newFileAnalysisRequest = new FileAnalysisRequest();
		BeanUtils.copyProperties(fileAnalysisRequest,newFileAnalysisRequest);
		log.info("parse newFileAnalysisRequest:{}",newFileAnalysisRequest);
		// valid returns null when the request passes, or a ready error result, which is returned
		// unchanged.
		JsonResult<FileAnalysisResponse> result = valid(newFileAnalysisRequest);
		if(result!=null){
			return result;
		}
		FileAnalysisResponse fileAnalysisResponse=null;
		log.info("文件解析：{}", JSON.toJSONString(newFileAnalysisRequest));
		// Matching is by suffix, so both "ofd" and a full name ending in ofd qualify. valid has
		// already required one of the three suffixes (case-sensitive), so exactly one branch runs.
		if (newFileAnalysisRequest.getFileType() != null && newFileAnalysisRequest.getFileType().endsWith("ofd")){
			AnalysisOfdRequest analysisOfdRequest = new AnalysisOfdRequest();
			analysisOfdRequest.setOfdEncode(newFileAnalysisRequest.getFile());
			analysisOfdRequest.setSystemOrig(newFileAnalysisRequest.getSystemOrig());
			JsonResult<AnalysisOfdResponse.OfdResponseResult> jsonResult = ofdService.analysisOfd(analysisOfdRequest);
			if (jsonResult.isFail()){
				log.info("解析失败：{}",JSON.toJSONString(jsonResult));
				return JsonResult.error("解析失败");
			}
			// setAmount runs before copyProperties, so if InvoiceMain has a readable property
			// named amount it would replace the value set here.
			InvoiceMain invoiceMain = jsonResult.getData().getInvoiceMain();
			fileAnalysisResponse = new FileAnalysisResponse();
			fileAnalysisResponse.setAmount(invoiceMain.getAmountWithoutTax());
			BeanUtils.copyProperties(invoiceMain,fileAnalysisResponse);
		}else if (newFileAnalysisRequest.getFileType() != null && newFileAnalysisRequest.getFileType().endsWith("xml")) {
			AnalysisXmlRequest analysisXmlRequest = new AnalysisXmlRequest();
			analysisXmlRequest.setXmlEncode(newFileAnalysisRequest.getFile());
			analysisXmlRequest.setSystemOrig(newFileAnalysisRequest.getSystemOrig());
			JsonResult<AnalysisXmlResult> jsonResult = xmlService.analysisXml(analysisXmlRequest);
			if (jsonResult.isFail()){
				log.info("解析失败：{}",JSON.toJSONString(jsonResult));
				return JsonResult.error("解析失败");
			}
			AnalysisXmlResult.InvoiceMainDTO invoiceMainDTO = jsonResult.getData().getInvoiceMain();
			// The two nulls sit in the positions that the pdf branch fills with getFpdm and
			// getJym; the xml result supplies nothing for them.
			fileAnalysisResponse = new FileAnalysisResponse(invoiceMainDTO.getPaperDrewDate(),invoiceMainDTO.getInvoiceNo(),null,null,invoiceMainDTO.getAmountWithTax(),invoiceMainDTO.getAmountWithoutTax(),invoiceMainDTO.getSellerTaxNo());
		} else if (newFileAnalysisRequest.getFileType() != null && newFileAnalysisRequest.getFileType().endsWith("pdf")) {
			String base64Data = newFileAnalysisRequest.getFile();
			FPUtils fpUtils = new FPUtils();
			// The file string goes in as the first argument. trimParse runs on fp before any field
			// is read, so the values below are the ones it leaves.
			FPEntity fp = fpUtils.setFPAttri(base64Data, null,true,false,false);
			InvokeUtil.trimParse(fp);
			log.info("pdf解析结果：{}", JSON.toJSONString(fp));
			// getKprq is normalized to eight-digit yyyyMMdd form when it uses dashes or the 年月日
			// style.
			String paperDrewDate = formatPaperDrewDate(fp.getKprq());
			fileAnalysisResponse = new FileAnalysisResponse(paperDrewDate,fp.getFphm(),fp.getFpdm(),fp.getJym(),fp.getJshj(),fp.getHjje(),fp.getSeller_nsrsbh());
		}
		log.info("解析结果返回BMS系统：{}",JSON.toJSONString(JsonResult.data(fileAnalysisResponse)));
		return JsonResult.data(fileAnalysisResponse);
	}

	/**@Description 参数校验 */
	private static JsonResult<FileAnalysisResponse> valid(FileAnalysisRequest fileAnalysisRequest) {
		if(fileAnalysisRequest==null){
			return JsonResult.error("参数有误");
		}
		if(StringUtils.isEmpty(fileAnalysisRequest.getFile())){
			return JsonResult.error("附件不能为空！");
		}
		if(StringUtils.isEmpty(fileAnalysisRequest.getFileType())){
			return JsonResult.error("文件类型不能为空！");
		}
		if(!StringUtils.endsWithAny(fileAnalysisRequest.getFileType(),"pdf","ofd","xml" )){
			return JsonResult.error("无法解析的文件类型！");
		}
		return null;
	}

	/**
	 * A value in yyyy-MM-dd or yyyy年MM月dd日 form is parsed and rewritten as yyyyMMdd, and any other
	 * form is returned unchanged. The variable is reassigned only after a successful parse and
	 * format, so a parse failure logs and returns the input as given. A null input makes indexOf
	 * throw, which the catch logs, and null is returned.
	 */
	private static String formatPaperDrewDate(String paperDrewDate) {
		try {
			if (paperDrewDate.indexOf("-") > -1) {
				Date dt = DateUtil.parse(paperDrewDate, "yyyy-MM-dd");
				paperDrewDate = DateUtil.format(dt, "yyyyMMdd");
			} else if (paperDrewDate.indexOf("年") > -1) {
				Date dt = DateUtil.parse(paperDrewDate, "yyyy年MM月dd日");
				paperDrewDate = DateUtil.format(dt, "yyyyMMdd");
			}
		} catch (Exception e) {
			log.error("日期格式化有误：{}", paperDrewDate);
		}
		return paperDrewDate;
	}
}
