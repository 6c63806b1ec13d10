/*
 * Stores, reads, previews and deletes invoice attachment files kept either in a local NAS
 * directory or on an FTP server, with one metadata row per file in the invoice file table. Uploads
 * arrive as Base64 text. upload_V2 checks the request and builds a directory from business type,
 * file type, vendor and drawn date. It then writes the bytes through uploadFile and saves or
 * replaces the row, deleting the newly written file if a later step fails. For invoice XML or OFD
 * files it can also build a PDF or JPG preview and store it through a nested upload_V2 call. Files
 * are tied to an invoice by a key of invoice code plus invoice number, and the storage column (0
 * for NAS, 1 for FTP) decides how later reads and deletes reach each file.
 */
package com.calnelor.evat.modules.service.impl;

import cn.hutool.core.codec.Base64Decoder;
import cn.hutool.core.codec.Base64Encoder;

import com.alibaba.fastjson.JSON;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.calnelor.evat.common.HtmlToPdfRenderBuilder;
import com.calnelor.evat.common.HtmlToPdfRendererFactory;
import com.calnelor.evat.common.constant.consist.FileStoreProperties;
import com.calnelor.evat.common.constant.consist.JanusConfig;
import com.calnelor.evat.common.constant.enums.BusinessTypeEnum;
import com.calnelor.evat.common.constant.enums.InvoiceFileTypeEnum;
import com.calnelor.evat.common.constant.enums.XfFileType;
import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.file.FileStoreRequest;
import com.calnelor.evat.common.domain.file.FileStoreResponse;
import com.calnelor.evat.common.domain.file.FileViewRequest;
import com.calnelor.evat.common.domain.file.FileViewResponse;
import com.calnelor.evat.common.domain.pdfDiscern.DiscernRequest;
import com.calnelor.evat.common.domain.verify.AnalysisOfdRequest;
import com.calnelor.evat.common.domain.verify.AnalysisOfdResponse;
import com.calnelor.evat.common.domain.verify.AnalysisXmlRequest;
import com.calnelor.evat.common.domain.verify.InvoiceMain;
import com.calnelor.evat.common.domain.verify.VerificationResponse;
import com.calnelor.evat.common.modules.ftp.FtpService;
import com.calnelor.evat.common.utils.CommonUtils;
import com.calnelor.evat.domain.TDxRecordInvoiceDetailEntity;
import com.calnelor.evat.domain.TDxRecordInvoiceEntity;
import com.calnelor.evat.domain.TXfInvoiceFileEntity;
import com.calnelor.evat.modules.service.FileStoreService;
import com.calnelor.evat.modules.service.TDxRecordInvoiceDetailService;
import com.calnelor.evat.modules.service.TDxRecordInvoiceService;
import com.calnelor.evat.modules.service.TXfInvoiceFileService;

import io.vavr.control.Either;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.jsoup.nodes.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

/**
 * @Desc 发票附件存储服务业务层
 **/
@Service
public class FileStoreServiceImpl implements FileStoreService {

    private static final Logger log = LoggerFactory.getLogger(FileStoreServiceImpl.class);

    /**
     * FTP client used for uploads, for downloads into the NAS temp directory, and for deletes when
     * the storage method is FTP.
     */
    @Autowired
    private FtpService ftpService;

    /**
     * Saves, updates and queries the file metadata rows; queries go by the code-plus-number key,
     * by code, number and suffix, or by row id.
     */
    @Autowired
    private TXfInvoiceFileService tXfInvoiceFileService;

    /**
     * Used only by xmlPreview, to load the invoice header whose uuid equals the business data id.
     */
    @Autowired
    private TDxRecordInvoiceService tDxRecordInvoiceService;

    /**
     * Used only by xmlPreview, to load the invoice detail lines sharing that uuid.
     */
    @Autowired
    private TDxRecordInvoiceDetailService tDxRecordInvoiceDetailService;

    /**
     * Supplies the default store method ("NAS" or "FTP") and the per-business-type root
     * directories used by getFilePath and by the NAS path check in uploadFile.
     */
    @Autowired
    private FileStoreProperties fileStoreProperties;

    /**
     * Renders the "preview_xml" template that turns invoice data into HTML before the PDF
     * conversion.
     */
    @Autowired
    private TemplateEngine templateEngine;

    /**
     * Its URL is the only prefix accepted for OFD preview image downloads.
     */
    @Autowired
    private JanusConfig janusConfig;

    /**
     * @Desc 发票附件存储业务处理
     * @param fileStoreRequest
     * @return
     */
    @Override
    public Either<String, FileStoreResponse> upload(FileStoreRequest fileStoreRequest) {
        // Stores with the configured default method, using the path and name exactly as the caller
        // sent them, unlike upload_V2, which builds both.
        return uploadFile(fileStoreRequest.getFileEncode(), fileStoreRequest.getFilePath(),fileStoreRequest.getFileName(), fileStoreProperties.getFileDefalutMehtod());
    }

    /**
     * @Desc 发票附件存储具体业务处理
     * @param fileEncode
     * @param filePath
     * @param fileName
     * @param storeMethod 存储方式 FTP或NAS
     * @return
     */
    private Either<String, FileStoreResponse> uploadFile(String fileEncode, String filePath,String fileName, String storeMethod) {
        // All four inputs are required and are checked before any decoding or disk or network work
        // starts.
        if(StringUtils.isAnyBlank(fileEncode, storeMethod, filePath,fileName)){
            return Either.left("必填参数为空，请确认后重试。");
        }
        InputStream inputStream= null;
        try {
            // Any exception from decoding, writing or transferring is caught below and mapped to
            // the generic system error returned after the finally block.
            byte[] fileContent = Base64Decoder.decode(fileEncode);
            if("NAS".equalsIgnoreCase(storeMethod)){
                //文件须落在配置的NAS存储目录内
                Path target = Paths.get(filePath, fileName).toAbsolutePath().normalize();
                // Directory and name are joined and normalized before the check, so ".." segments
                // in either part are resolved first. For example, root "/data/cost" with name
                // "../x.pdf" becomes "/data/x.pdf", which lies under none of the cost,
                // non-business or NAS temp roots and is rejected. Path.startsWith compares whole
                // name elements, so "/data/cost2" does not count as inside "/data/cost".
                if (Stream.of(fileStoreProperties.getNasuploadrootCost(), fileStoreProperties.getNasuploadrootNoneBusiness(), fileStoreProperties.getNasTmpDir())
                        .map(dir -> Paths.get(dir).toAbsolutePath().normalize()).noneMatch(target::startsWith)) {
                    return Either.left("文件路径不在存储目录内，请确认后重试。");
                }
                // The directory is created only after the containment check, so rejected paths
                // never create folders.
                File file = new File(filePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File uploadFile = new File(file, fileName);
                FileUtils.writeByteArrayToFile(uploadFile, fileContent);
                // The absolute path returned here is only reported back; upload_V2 stores filePath
                // + fileName in the row instead of this value.
                return Either.right(FileStoreResponse.builder().storeMethod("NAS").filePath(uploadFile.getAbsolutePath()).build());
            }else if("FTP".equalsIgnoreCase(storeMethod)){
                // The stream is held in the outer variable so the finally block can close it after
                // the FTP upload, whether or not the upload succeeded.
                inputStream = new ByteArrayInputStream(fileContent);
                // The FTP service returns the stored location, which becomes the response path.
                String result = ftpService.uploadFile(filePath, fileName, inputStream);
                return Either.right(FileStoreResponse.builder().storeMethod("FTP").filePath(result).build());
            }else{
                return Either.left("暂时不支持的上传方式");
            }
        } catch (Exception e) {
            // Failures are only logged here; the caller gets the generic error string after the
            // finally block runs.
            log.error("File Store Fail,Error=", e);
        }finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    log.error("File Store close stream,Error=", e);
                }
            }
        }
        return Either.left("系统错误，请稍后重试。");
    }


    /**
     * @Desc 发票附件存储业务处理(V2)
     * @param fileStoreRequest 存储请求信息
     * @return
     */
    @Override
    public JsonResult<FileStoreResponse> upload_V2(FileStoreRequest fileStoreRequest) {

        log.info("upload_V2 param: {}", JSON.toJSONString(fileStoreRequest));

        // Checks run in this order: request, business id, file type, business type, file name. The
        // first failing check decides the message.
        if(fileStoreRequest == null){
            return JsonResult.error("参数不能为空");
        }
        if(StringUtils.isBlank(fileStoreRequest.getBusinessId())){
            return JsonResult.error("businessId不能为空");
        }
        if(XfFileType.getFileType(fileStoreRequest.getFileType()) == null){
            return JsonResult.error("fileType参数错误");
        }
        // businessType is optional, but when present it must be a known BusinessTypeEnum value,
        // because getFilePath uses it to pick the root directory.
        if(fileStoreRequest.getBusinessType() != null && BusinessTypeEnum.getBusinessType(fileStoreRequest.getBusinessType()) == null){
            return JsonResult.error("businessType参数错误");
        }
        if(StringUtils.isBlank(fileStoreRequest.getFileName())){
            return JsonResult.error("fileName不能为空");
        }
        // Invoice files need vendor, number and drawn date: getFilePath uses vendor and date as
        // subdirectories, and code with number keys the existing-row lookup.
        if(StringUtils.equalsAnyIgnoreCase(fileStoreRequest.getFileType(),XfFileType.INVOICE.getFileType())) {

            //发票类型文件的存储路径：供应商代码/开票日期
            if(StringUtils.isBlank(fileStoreRequest.getVenderId())){
                return JsonResult.error("发票类型，供应商6D不能为空");
            }

            // A blank invoice code is allowed only when the number is blank (the next check then
            // rejects it) or exactly 20 characters long. For example, a blank code with number
            // "12345678" fails here, while a 20-character number passes without a code.
            if (StringUtils.isBlank(fileStoreRequest.getInvoiceCode()) &&
                    StringUtils.isNotBlank(fileStoreRequest.getInvoiceNo()) &&
                    fileStoreRequest.getInvoiceNo().length() != 20) {
                return JsonResult.error("发票类型，发票代码不能为空");
            }

            if (StringUtils.isBlank(fileStoreRequest.getInvoiceNo())) {
                return JsonResult.error("发票类型，发票号码不能为空");
            }

            if(StringUtils.isBlank(fileStoreRequest.getPaperDrewDate())) {
                return JsonResult.error("发票类型，发票开具日期不能为空");
            }
        }else{
            // For other file types, blanks are replaced with "" so the lookup and the property
            // copy below receive non-null strings.
            if(StringUtils.isBlank(fileStoreRequest.getInvoiceCode())){
                fileStoreRequest.setInvoiceCode("");
            }
            if(StringUtils.isBlank(fileStoreRequest.getInvoiceNo())) {
                fileStoreRequest.setInvoiceNo("");
            }
            if(StringUtils.isBlank(fileStoreRequest.getPaperDrewDate())) {
                fileStoreRequest.setPaperDrewDate("");
            }
            if(StringUtils.isBlank(fileStoreRequest.getVenderId())) {
                fileStoreRequest.setVenderId("");
            }
        }

        // The extension drives the existing-row lookup, the stored suffix and the new file name.
        // "a.OFD" yields "OFD", and a name without a dot yields an empty extension.
        String fileSuffix = FilenameUtils.getExtension(fileStoreRequest.getFileName());

        // A row with the same code, number and extension switches to replace mode: the content is
        // written under a new name, the row is updated and the old file is removed, so no second
        // row is added.
        TXfInvoiceFileEntity invoiceFileEntity = tXfInvoiceFileService.queryByInvoiceCodeAndNo(fileStoreRequest.getInvoiceCode(),fileStoreRequest.getInvoiceNo(),fileSuffix);
        if(invoiceFileEntity != null){
            String fileEncode = fileStoreRequest.getFileEncode();
            Either<String, FileStoreResponse> uploadResult = null;
            // The old path and storage are captured before copyProperties and setPath overwrite
            // the entity, because the old file is removed with these values after the update.
            String filePath = invoiceFileEntity.getPath();
            String storage = invoiceFileEntity.getStorage()+"";
            // When no content is sent, the existing file is read back so it can be rewritten at
            // the path the current request implies, such as after a vendor or date change.
            if(StringUtils.isBlank(fileEncode)){
                fileEncode = downFile(filePath, invoiceFileEntity.getStorage()+"");
            }
            if(StringUtils.isBlank(fileEncode)){
                return JsonResult.error("下载原文件失败。");
            }

            String newFilePath = getFilePath(fileStoreRequest, fileSuffix);
            // A fresh UUID name means the old file is not overwritten before the row points at the
            // new one.
            String newFileName = CommonUtils.genUUID() + "."+fileSuffix;

            try {
                // On a left result the finally block below still runs and tries to remove the new
                // path, which was never written.
                uploadResult = uploadFile(fileEncode, newFilePath, newFileName, fileStoreProperties.getFileDefalutMehtod());
                if(uploadResult.isLeft()){
                    return JsonResult.error(uploadResult.getLeft());
                }
                //uploadResult保存成功，调用失败，将保存的文件删除
                fileStoreRequest.setExt1(StringUtils.defaultString(fileStoreRequest.getExt1(), invoiceFileEntity.getExt1()));
                BeanUtils.copyProperties(fileStoreRequest, invoiceFileEntity);
                invoiceFileEntity.setPath(newFilePath + newFileName);
                invoiceFileEntity.setFileSuffix(fileSuffix);
                // Storage is saved as 0 for NAS and 1 for any other default method; downFile and
                // removeFile accept both the digit and the name.
                invoiceFileEntity.setStorage(StringUtils.equalsAnyIgnoreCase(fileStoreProperties.getFileDefalutMehtod(), "NAS") ? 0 : 1);
                // The old file is deleted only after at least one row was updated, so a failed
                // update leaves the row still pointing at an existing file.
                int result = tXfInvoiceFileService.updateById(invoiceFileEntity);
                //删除原文件。
                if(result > 0){
                    removeFile(filePath, storage);
                }

                //生成预览文件
                if (fileStoreRequest.isGenPreviewFile()) {
                    // The preview uses the same request object. A failed preview does not fail the
                    // upload; only a right result is attached to the response.
                    Either<String, FileStoreResponse> either = genPreviewFile(fileStoreRequest, invoiceFileEntity);
                    if (either.isRight()) {
                        uploadResult.get().setPreviewFile(either.get());
                    }
                }
            }catch (Exception e){
                // Any exception after the write, including one from the update or the preview,
                // turns the result into a left so the finally block deletes the newly written
                // file.
                log.error("upload_V2 save fail ", e);
                uploadResult = Either.left("发票更新失败");
            }finally {
                // Cleanup uses the configured default method, which is how the new file was
                // written.
                if(uploadResult.isLeft()) {
                    removeFile(newFilePath + newFileName, fileStoreProperties.getFileDefalutMehtod());
                }
            }

            if(uploadResult.isLeft()){
                return JsonResult.error(uploadResult.getLeft());
            }
            return JsonResult.data(uploadResult.get());
        }else{
            // Without an existing row there is no stored file to read back, so content is required
            // here.
            if(StringUtils.isBlank(fileStoreRequest.getFileEncode())){
                return JsonResult.error("fileEncode不能为空");
            }

            String filePath = getFilePath(fileStoreRequest, fileSuffix);
            // Only the extension of the requested name is kept; the stored name is a dash-free
            // random UUID.
            String fileName = UUID.randomUUID().toString().replace("-","") + "."+fileSuffix;
            Either<String, FileStoreResponse> uploadResult = null;
            try {
                uploadResult = uploadFile(fileStoreRequest.getFileEncode(), filePath, fileName, fileStoreProperties.getFileDefalutMehtod());
                if(uploadResult.isLeft()){
                    return JsonResult.error(uploadResult.getLeft());
                }
                TXfInvoiceFileEntity fileEntity = new TXfInvoiceFileEntity();
                // Request fields such as code, number, vendor, type and ext1 are copied onto the
                // new row by matching property names. Path, suffix and storage are then set from
                // the upload.
                BeanUtils.copyProperties(fileStoreRequest, fileEntity);
                // The row path is a plain concatenation. For non-invoice files, which get no
                // subdirectories, the configured root therefore needs a trailing separator to
                // match where uploadFile wrote the file.
                fileEntity.setPath(filePath + fileName);
                fileEntity.setFileSuffix(fileSuffix);
                fileEntity.setStorage(StringUtils.equalsAnyIgnoreCase(fileStoreProperties.getFileDefalutMehtod(), "NAS") ? 0 : 1);
                tXfInvoiceFileService.save(fileEntity);

                //生成预览文件
                if (fileStoreRequest.isGenPreviewFile()) {
                    Either<String, FileStoreResponse> either = genPreviewFile(fileStoreRequest, fileEntity);
                    if (either.isRight()) {
                        uploadResult.get().setPreviewFile(either.get());
                    }
                }
            }catch (Exception e){
                log.error("upload_V2 save fail ", e);
                uploadResult = Either.left("发票保存失败");
            }finally {
                if(uploadResult.isLeft()) {
                    removeFile(filePath + fileName, fileStoreProperties.getFileDefalutMehtod());
                }
            }
            if(uploadResult.isLeft()){
                return JsonResult.error(uploadResult.getLeft());
            }
            return JsonResult.data(uploadResult.get());
        }
    }

    /**
     * @Desc 生成预览文件。
     * @param fileStoreRequest
     * @param invoiceFileEntity 原文件信息存储对象。
     * @return
     */
    private Either<String, FileStoreResponse> genPreviewFile(FileStoreRequest fileStoreRequest, TXfInvoiceFileEntity invoiceFileEntity) {
        // These guards repeat the callers' checks, so the method also returns a left when it is
        // called with previews turned off.
        if(fileStoreRequest == null
                || !fileStoreRequest.isGenPreviewFile()
                || invoiceFileEntity == null
                ){
            log.info("文件储存为空或不生成预览文件。");
            return Either.left("文件储存为空或不生成预览文件。");
        }

        // Only XML and OFD sources produce previews, compared case-insensitively; the file must
        // also carry the INVOICE file type, so attachments are refused.
        boolean supportFileSuffix = Stream.of(InvoiceFileTypeEnum.TYPE_OF_XML, InvoiceFileTypeEnum.TYPE_OF_OFD)
                                            .map(InvoiceFileTypeEnum::getSuffix)
                                            .anyMatch(invoiceFileEntity.getFileSuffix()::equalsIgnoreCase);
        if(!XfFileType.INVOICE.getFileType().equals(invoiceFileEntity.getFileType())
                || !supportFileSuffix){
            log.info("非发票文件或不支持的文件类型。fileType={},fileSuffix={}", invoiceFileEntity.getFileType(), invoiceFileEntity.getFileSuffix());
            return Either.left("非发票文件或不支持的文件类型。");
        }

        // The lookup key is code plus number, with a missing code treated as empty. Code "A1" and
        // number "B2" give "A1B2", and an invoice without a code uses the number alone.
        String invoiceCodeNo = StringUtils.defaultString(invoiceFileEntity.getInvoiceCode()) + invoiceFileEntity.getInvoiceNo();
        TXfInvoiceFileEntity tXfInvoiceFileEntity = new TXfInvoiceFileEntity();
        tXfInvoiceFileEntity.setInvoiceNoCode(invoiceCodeNo);
        // All files sharing the key are fetched once, so an existing PDF or JPG can be reused
        // instead of being converted again.
        List<TXfInvoiceFileEntity> list = tXfInvoiceFileService.findList(tXfInvoiceFileEntity);
        if (CollectionUtils.isEmpty(list)) {
            log.info("未查询到发票源文件信息。");
            return Either.left("未查询到发票源文件信息。");
        }

        // PDF and JPG matching here is case-sensitive, unlike the source suffix check above.
        Optional<TXfInvoiceFileEntity> pdfOptional = list.stream().filter(s->InvoiceFileTypeEnum.TYPE_OF_PDF
                .getSuffix().equals(s.getFileSuffix())).findFirst();
        Optional<TXfInvoiceFileEntity> imgOptional = list.stream().filter(s -> StringUtils.equalsAny(s.getFileSuffix(), InvoiceFileTypeEnum.TYPE_OF_JPG
                .getSuffix(), InvoiceFileTypeEnum.TYPE_OF_JPEG.getSuffix())).findFirst();
        //XML转换为PDF数据预览模式
        if (InvoiceFileTypeEnum.TYPE_OF_XML.getSuffix()
                .equalsIgnoreCase(invoiceFileEntity.getFileSuffix())) {
            log.info("XML转换PDF预览文件...");

            // An already stored PDF skips conversion, and that row's path, name and suffix are
            // returned as the preview.
            if (pdfOptional.isPresent()) {
                log.info("已有PDF文件，不进行转换。");
                TXfInvoiceFileEntity pdfFile = pdfOptional.get();
                return Either.right(FileStoreResponse.builder()
                        .filePath(pdfFile.getPath())
                        .fileName(pdfFile.getFileName())
                        .fileSuffix(pdfFile.getFileSuffix())
                        .build());
            }

            try {
                FileViewRequest fileViewRequest = new FileViewRequest();
                // xmlPreview looks up the invoice header with this key as its uuid, so the header
                // must exist under the code-plus-number value.
                fileViewRequest.setBusinessDataId(invoiceCodeNo);
                Either<String, FileViewResponse> xmlDataEither = this.xmlPreview(fileViewRequest);
                if(xmlDataEither.isLeft()){
                    log.info("XML转换PDF失败,未获取到底账业务数据。");
                    return Either.left("XML转换PDF失败,未获取到底账业务数据。");
                }

                Context context = new Context();
                context.setVariable("data", xmlDataEither.get());
                // The template receives the FileViewResponse under the name "data"; its dataMap
                // holds invoiceMain and invoiceDetails.
                String content = templateEngine.process("preview_xml",context);
                ByteArrayOutputStream byteArrayOutputStream = genHtml2Pdf(content);

                String fileEncode = Base64.encodeBase64String(byteArrayOutputStream.toByteArray());
                // The same request is reused for the nested store. Its content and name are
                // replaced, and genPreviewFile is cleared so the nested upload_V2 does not call
                // back into this method.
                fileStoreRequest.setFileEncode(fileEncode);
                fileStoreRequest.setFileName(invoiceCodeNo + ".pdf");
                fileStoreRequest.setGenPreviewFile(false);
                // The request still carries the INVOICE type and the code and number, so the
                // nested call is checked like an invoice upload. It looks for an existing row with
                // suffix "pdf" and replaces it if one is found.
                JsonResult<FileStoreResponse> jsonResult = this.upload_V2(fileStoreRequest);
                if (jsonResult.isFail()) {
                    return Either.left(jsonResult.getMessage());
                } else {
                    log.info("XML转换PDF储存处理结果:{}", JSON.toJSONString(jsonResult));
                    return Either.right(jsonResult.getData());
                }
            } catch (Exception e) {
                log.error("error=", e);
                return Either.left("处理失败。");
            }
        } else if (InvoiceFileTypeEnum.TYPE_OF_OFD.getSuffix().equalsIgnoreCase(invoiceFileEntity.getFileSuffix())) {
            log.info("OFD转换图片预览文件...");

            try {
                if (imgOptional.isPresent()) {
                    log.info("已有JPG文件，不进行转换。");
                    TXfInvoiceFileEntity imgFile = imgOptional.get();
                    return Either.right(FileStoreResponse.builder()
                            .filePath(imgFile.getPath())
                            .fileName(imgFile.getFileName())
                            .fileSuffix(imgFile.getFileSuffix())
                            .build());
                }

                // ext1 holds the image URL for OFD rows; analysisOfdStore fills it from the OFD
                // parse result.
                if (StringUtils.isBlank(invoiceFileEntity.getExt1())) {
                    log.info("OFD数据无图片下载地址。");
                    return Either.left("OFD数据无图片下载地址。");
                }
                //图片只从集成平台下载
                if (!StringUtils.startsWith(invoiceFileEntity.getExt1(), StringUtils.appendIfMissing(janusConfig.getUrl(), "/"))) {
                    log.info("OFD图片下载地址不是集成平台地址。ext1={}", invoiceFileEntity.getExt1());
                    return Either.left("OFD图片下载地址不是集成平台地址。");
                }

                // The temporary file is created relative to the process working directory and
                // deleted right after its bytes are read.
                File file = new File(CommonUtils.genUUID() + ".png");
                FileUtils.copyURLToFile(new URL(invoiceFileEntity.getExt1()), file);
                //读取上传，并删除临时文件。
                String fileEncode = Base64Encoder.encode(Files.readAllBytes(file.toPath()));
                file.delete();
                fileStoreRequest.setFileEncode(fileEncode);
                // Stored with a .jpg name so later lookups for jpg suffixes, here and in
                // pdfPreview, find it.
                fileStoreRequest.setFileName(invoiceCodeNo + ".jpg");
                fileStoreRequest.setGenPreviewFile(false);
                JsonResult<FileStoreResponse> jsonResult = this.upload_V2(fileStoreRequest);
                if (jsonResult.isFail()) {
                    return Either.left(jsonResult.getMessage());
                } else {
                    log.info("OFD转换图片储存处理结果:{}", JSON.toJSONString(jsonResult));
                    return Either.right(jsonResult.getData());
                }
            } catch (Exception e) {
                log.error("error=", e);
                return Either.left("处理失败。");
            }
        }
        // Reached only when neither suffix branch matched, which the supportFileSuffix check above
        // already rules out.
        return Either.left("处理失败。");
    }

    /**
     * @Desc HTML转换为PDF
     * @param htmlContent
     * @return
     * @throws Exception
     */
    @Override
    public ByteArrayOutputStream genHtml2Pdf(String htmlContent) throws Exception {
        // Jsoup accepts loosely formed HTML, and the W3CDom conversion below gives the renderer a
        // DOM document built from it.
        Document htmlDoc = Jsoup.parse(htmlContent);
        HtmlToPdfRenderBuilder htmlToPdfRenderBuilder = null;
        PdfRendererBuilder pdfRendererBuilder = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The builder obtained here is handed back in the finally block even when rendering
            // throws, so every get is paired with a return.
            htmlToPdfRenderBuilder = HtmlToPdfRendererFactory.getPdfRendererBuilderInstance();
            pdfRendererBuilder = htmlToPdfRenderBuilder.getPdfRendererBuilder();
            try {
                W3CDom w3cDom = new W3CDom();
                org.w3c.dom.Document w3cDoc = w3cDom.fromJsoup(htmlDoc);
                // "/" is passed as the base URI for resolving relative resources referenced in the
                // HTML.
                pdfRendererBuilder.withW3cDocument(w3cDoc, "/");
                pdfRendererBuilder.toStream(out);
                pdfRendererBuilder.run();
            }catch (Exception e){
                // On a render failure the parsed HTML is logged before the exception is rethrown,
                // which helps find the markup that caused it.
                log.error(htmlDoc.toString());
                throw e;
            }
        }catch (Exception e){
            throw e;
        } finally {
            HtmlToPdfRendererFactory.returnPdfBoxRenderer(htmlToPdfRenderBuilder);
        }
        //重新加载生成的PDF并保存到新的输出流
        PDDocument pdDoc = PDDocument.load(out.toByteArray());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        pdDoc.save(baos);
        pdDoc.close();
        return baos;
    }

    /**
     * @Desc 下载附件
     * @param filePath
     * @param storeMethod
     * @return
     */
    private String downFile(String filePath,String storeMethod){
        log.info("downFile filePath:{},storeMethod:{}", filePath, storeMethod);
        try {
            // Storage arrives either as the row's numeric code turned into text ("0" or "1") or as
            // a method name, so both forms are accepted. A missing NAS file, a failed FTP
            // download, an unknown method or any exception returns null, which callers treat as
            // failure through isBlank.
            if(StringUtils.equalsAnyIgnoreCase(storeMethod,"0", "NAS")) {
                //文件为nas则从本地获取文件
                File newFile = new File(filePath);
                if(newFile.exists()){
                    byte[] fileByte = FileUtils.readFileToByteArray(newFile);
                    return Base64.encodeBase64String(fileByte);
                }
            }else if(StringUtils.equalsAnyIgnoreCase(storeMethod,"1", "FTP")) {
                //文件为ftp从nas临时目录获取文件
                String fileName = FilenameUtils.getName(filePath);
                // The stored path is split into directory and name; "/root/V/D/ab.pdf" gives
                // directory "/root/V/D" and name "ab.pdf".
                String fileDir = FilenameUtils.getFullPathNoEndSeparator(filePath);
                boolean result = ftpService.downloadFile(fileDir, fileName, fileStoreProperties.getNasTmpDir());
                if(!result) {
                    return null;
                }
                // The name is appended directly to the NAS temp directory string, so that setting
                // is expected to end with a separator for this to find the file the FTP download
                // wrote.
                File newFile = new File(fileStoreProperties.getNasTmpDir() + fileName);
                if (!newFile.exists()) {
                    return null;
                }

                byte[] fileByte = FileUtils.readFileToByteArray(newFile);
                return Base64.encodeBase64String(fileByte);
            }
        }catch (Exception e){
            log.error("downFile error filePath:{}, storeMethod:{}", filePath, storeMethod, e);
        }
        return null;
    }

    /**
     * @Desc 删除文件
     * @param filePath
     * @param storeMethod
     * @return
     */
    private boolean removeFile(String filePath,String storeMethod){
        log.info("removeFile filePath:{},storeMethod:{}", filePath, storeMethod);
        // NAS deletes report success even when the file was already gone or delete returned false.
        // FTP deletes report success unless removeFile throws. An unrecognised method returns
        // false.
        if(StringUtils.equalsAnyIgnoreCase(storeMethod,"0", "NAS")) {
            File newFile = new File(filePath);
            if(newFile.exists()){
                newFile.delete();
            }
            return true;
        }else if(StringUtils.equalsAnyIgnoreCase(storeMethod,"1", "FTP")) {
            try {

                String fileName = FilenameUtils.getName(filePath);
                String fileDir = FilenameUtils.getFullPathNoEndSeparator(filePath);
                ftpService.removeFile(fileDir,fileName);
                return true;
            }catch (Exception e){
                log.error("removeFile fail filepath:{}",filePath, e);
            }
        }
        return false;
    }

    /**
     * @Desc 解析OFD文件并存储
     * @param ofdResponseResult
     * @param analysisOfdRequest
     */
    @Override
    public void analysisOfdStore(AnalysisOfdResponse.OfdResponseResult ofdResponseResult,
                                 AnalysisOfdRequest analysisOfdRequest){
        try {
            // Only storage type "1" stores the OFD; any other value returns without storing.
            if(!"1".equals(analysisOfdRequest.getStorageType())){
                return;
            }
            InvoiceMain invoiceMain = ofdResponseResult.getInvoiceMain();
            // Stored as an attachment, so upload_V2 skips the invoice field checks and
            // subdirectories, and genPreviewFile would refuse it. The business id is code plus
            // number, and ext1 carries the image URL.
            FileStoreRequest ofdFileStoreRequest = FileStoreRequest.builder()
                    .invoiceCode(invoiceMain.getInvoiceCode())
                    .invoiceNo(invoiceMain.getInvoiceNo())
                    .paperDrewDate(invoiceMain.getPaperDrewDate())
                    .businessId(invoiceMain.getInvoiceCode()+invoiceMain.getInvoiceNo())
                    .fileType(XfFileType.ATTACHMENTS.getFileType())
                    .fileName(CommonUtils.genUUID()+".ofd")
                    .fileEncode(analysisOfdRequest.getOfdEncode())
                    .ext1(ofdResponseResult.getImageUrl())
                    .build();
            // Errors come back as a JsonResult that is only logged, and exceptions are caught, so
            // a storage failure never propagates out of this method.
            JsonResult fileJsonResult = this.upload_V2(ofdFileStoreRequest);
            log.info("ofd解析储存文件结果={}", JSON.toJSONString(fileJsonResult));
        }catch (Exception e){
            log.error("ofd解析并储存文件错误,error=", e);
        }
    }

    /**
     * @Desc 解析XML文件并存储
     * @param verificationResult
     * @param analysisXmlRequest
     */
    @Override
    public void analysisXmlStore(VerificationResponse.VerificationResult verificationResult,
                                 AnalysisXmlRequest analysisXmlRequest) {
        try {
            if (!"1".equals(analysisXmlRequest.getStorageType())) {
                return;
            }
            InvoiceMain invoiceMain = verificationResult.getInvoiceMain();
            // No invoice code is set, so upload_V2 turns it into "" and the existing-row lookup
            // matches on an empty code plus the number; the business id is the number alone.
            FileStoreRequest xmlFileStoreRequest = FileStoreRequest.builder()
                    .invoiceNo(invoiceMain.getInvoiceNo())
                    .paperDrewDate(invoiceMain.getPaperDrewDate())
                    .businessId(invoiceMain.getInvoiceNo())
                    .fileType(XfFileType.ATTACHMENTS.getFileType())
                    .fileName(CommonUtils.genUUID() + ".xml")
                    .fileEncode(analysisXmlRequest.getXmlEncode())
                    .build();
            JsonResult fileJsonResult = this.upload_V2(xmlFileStoreRequest);
            log.info("xml解析储存文件结果={}", JSON.toJSONString(fileJsonResult));
        } catch (Exception e) {
            log.error("xml解析并储存文件错误,error=", e);
        }
    }

    /**
     * @Desc 获取文件存储路径
     * @param fileStoreRequest
     * @param fileSuffix
     * @return
     */
    private String getFilePath(FileStoreRequest fileStoreRequest, String fileSuffix ){
        StringBuilder filePath = new StringBuilder();
        // NAS and FTP each have their own three roots. The business type picks the cost root, the
        // non-business root, or the temp directory when the type is absent or different. An
        // unrecognised default method leaves the prefix empty.
        if(StringUtils.equalsAnyIgnoreCase(fileStoreProperties.getFileDefalutMehtod(), "NAS")) {
            if (StringUtils.equalsAnyIgnoreCase(fileStoreRequest.getBusinessType(), BusinessTypeEnum.COST.getBusinessType())) {
                filePath.append(fileStoreProperties.getNasuploadrootCost());
            } else if (StringUtils.equalsAnyIgnoreCase(fileStoreRequest.getBusinessType(), BusinessTypeEnum.NONE_BUSINESS.getBusinessType())) {
                filePath.append(fileStoreProperties.getNasuploadrootNoneBusiness());
            } else{
                filePath.append(fileStoreProperties.getNasTmpDir());
            }
        }
        if(StringUtils.equalsAnyIgnoreCase(fileStoreProperties.getFileDefalutMehtod(), "FTP")) {
            if (StringUtils.equalsAnyIgnoreCase(fileStoreRequest.getBusinessType(), BusinessTypeEnum.COST.getBusinessType())) {
                filePath.append(fileStoreProperties.getFtpuploadrootCost());
            } else if (StringUtils.equalsAnyIgnoreCase(fileStoreRequest.getBusinessType(), BusinessTypeEnum.NONE_BUSINESS.getBusinessType())) {
                filePath.append(fileStoreProperties.getFtpuploadrootNoneBusiness());
            } else {
                filePath.append(fileStoreProperties.getFtpTmpDir());
            }
        }

        // Invoice files get vendor and drawn-date subdirectories ending with a separator. With
        // NAS, business type COST, vendor "V1" and date "D", the result is the cost root followed
        // by "/V1/D/" on a slash-separated system.
        if(StringUtils.equalsAnyIgnoreCase(fileStoreRequest.getFileType(), XfFileType.INVOICE.getFileType())) {
            filePath
                    .append(File.separatorChar)
                    .append(fileStoreRequest.getVenderId() == null ? "" : fileStoreRequest.getVenderId())

                    .append(File.separatorChar)
                    .append(fileStoreRequest.getPaperDrewDate())
                    .append(File.separatorChar);
        }

        return filePath.toString();
    }

    /**
     * @Desc 发票预览表信息或base64文件信息
     * @param fileViewRequest
     * @return
     */
    @Override
    public Either<String, FileViewResponse> filePreview(FileViewRequest fileViewRequest) {
        // The business data id is used as the code-plus-number key. An XML row takes precedence;
        // otherwise a PDF or OFD row hands off to pdfPreview.
        try{
            TXfInvoiceFileEntity tXfInvoiceFileEntity = new TXfInvoiceFileEntity();
            tXfInvoiceFileEntity.setInvoiceNoCode(fileViewRequest.getBusinessDataId());
            List<TXfInvoiceFileEntity> list = tXfInvoiceFileService.findList(tXfInvoiceFileEntity);
            if(CollectionUtils.isEmpty(list)){
                return Either.left( "未获取到业务数据，请确认后重试。");
            }
            Optional<TXfInvoiceFileEntity> xmlOptional = list.stream().filter(s->InvoiceFileTypeEnum.TYPE_OF_XML
                    .getSuffix().equals(s.getFileSuffix())).findFirst();
            //XML表单转PDF数据预览。
            if (xmlOptional.isPresent()) {
                return xmlPreview(fileViewRequest);
            }

            Optional<TXfInvoiceFileEntity> pdfOptional = list.stream().filter(s->InvoiceFileTypeEnum.TYPE_OF_PDF
                    .getSuffix().equals(s.getFileSuffix())).findFirst();
            Optional<TXfInvoiceFileEntity> ofdOptional = list.stream().filter(s->InvoiceFileTypeEnum.TYPE_OF_OFD
                    .getSuffix().equals(s.getFileSuffix())).findFirst();
            //PDF或OFD数据预览。
            if (pdfOptional.isPresent() || ofdOptional.isPresent()) {
                // pdfPreview shows only PDF or JPG rows, so an invoice with an OFD but no stored
                // image ends in a left there.
                return pdfPreview(fileViewRequest);
            }

            return Either.left( "未获取到业务数据，请确认后重试。");
        }catch (Exception e){
            log.error("error=", e);
        }

        return Either.left( "未获取到业务数据，请确认后重试。");
    }

    /**
     * @Desc PDF预览文件信息，实际是将PDF或OFD的图片进行预览使用。
     * @param fileViewRequest
     * @return
     */
    @Override
    public Either<String, FileViewResponse> pdfPreview(FileViewRequest fileViewRequest) {
        if(fileViewRequest==null || StringUtils.isAnyBlank(fileViewRequest.getBusinessDataId())){
            return Either.left("参数错误，请确认后重试。");
        }

        try{
            log.info("进入PDF预览:{}", JSON.toJSONString(fileViewRequest));
            TXfInvoiceFileEntity tXfInvoiceFileEntity = new TXfInvoiceFileEntity();
            tXfInvoiceFileEntity.setInvoiceNoCode(fileViewRequest.getBusinessDataId());
            List<TXfInvoiceFileEntity> list = tXfInvoiceFileService.findList(tXfInvoiceFileEntity);
            if(CollectionUtils.isEmpty(list)){
                return Either.left("未获取到业务数据。");
            }

            Optional<TXfInvoiceFileEntity> pdfOptional = list.stream().filter(s->InvoiceFileTypeEnum.TYPE_OF_PDF
                    .getSuffix().equals(s.getFileSuffix())).findFirst();
            Optional<TXfInvoiceFileEntity> imgOptional = list.stream().filter(s->StringUtils.equalsAny(s.getFileSuffix(),
                    InvoiceFileTypeEnum.TYPE_OF_JPG.getSuffix(), InvoiceFileTypeEnum.TYPE_OF_JPEG.getSuffix())).findFirst();
            // A PDF wins over an image; the inner orElse evaluates the image lookup either way.
            TXfInvoiceFileEntity previewFile = pdfOptional.orElse(imgOptional.orElse(null));
            if (previewFile == null) {
                return Either.left("未获取到业务数据。");
            }

            // Type and data URI prefix default to PDF and switch to JPEG when only an image
            // exists, so the Base64 text can be embedded directly, such as
            // "data:image/jpeg;base64," followed by the content.
            String fileType = InvoiceFileTypeEnum.TYPE_OF_PDF.getSuffix();
            String mediaType = "data:application/pdf;base64,";
            if(!pdfOptional.isPresent()){
                mediaType = "data:image/jpeg;base64,";
                fileType = InvoiceFileTypeEnum.TYPE_OF_JPG.getSuffix();
            }
            // The download goes through the id-based downFile, so that row's storage code decides
            // between NAS and FTP.
            Either<String, FileStoreResponse> downEither = downFile(String.valueOf(previewFile.getId()));
            if(downEither.isLeft()){
                log.error("下载PDF源文件失败:{}", downEither.getLeft());
                return Either.left(downEither.getLeft());
            }
            // downPath is a relative path built from the business id, not from the file row.
            FileViewResponse fileViewResponse = FileViewResponse.builder()
                    .downPath("download/" + fileViewRequest.getBusinessDataId())
                    .fileEncode(mediaType + downEither.get().getFileEncode())
                    .fileName(previewFile.getFileName())
                    .fileType(fileType).build();
            return Either.right(fileViewResponse);
        }catch (Exception e){
            log.error("error=", e);
        }

        return Either.left("未获取到业务数据。");
    }

    /**
     * @Desc XML表单数据预览。
     * @param fileViewRequest
     * @return
     */
    @Override
    public Either<String, FileViewResponse> xmlPreview(FileViewRequest fileViewRequest){
        if(fileViewRequest==null
                || StringUtils.isAnyBlank(fileViewRequest.getBusinessDataId())){
            return Either.left("参数错误，请确认后重试。");
        }

        log.info("进入XML预览:{}", JSON.toJSONString(fileViewRequest));
        TDxRecordInvoiceEntity tDxRecordInvoiceEntity = new TDxRecordInvoiceEntity();
        tDxRecordInvoiceEntity.setUuid(fileViewRequest.getBusinessDataId());
        // The invoice header is matched by a uuid equal to the business data id; a missing row, or
        // one without an id, yields a left.
        tDxRecordInvoiceEntity = tDxRecordInvoiceService.selectOne(tDxRecordInvoiceEntity);
        if(tDxRecordInvoiceEntity == null || tDxRecordInvoiceEntity.getId() == null){
            return Either.left("未获取到业务数据。");
        }
        TDxRecordInvoiceDetailEntity tDxRecordInvoiceDetailEntity = new TDxRecordInvoiceDetailEntity();
        tDxRecordInvoiceDetailEntity.setUuid(fileViewRequest.getBusinessDataId());
        // Detail lines use the same uuid; an empty list still produces a response.
        List<TDxRecordInvoiceDetailEntity> detailEntityList = tDxRecordInvoiceDetailService.selectList(tDxRecordInvoiceDetailEntity);

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("invoiceMain", tDxRecordInvoiceEntity);
        dataMap.put("invoiceDetails", detailEntityList);
        //拿源文件名
        TXfInvoiceFileEntity tXfInvoiceFileEntity = new TXfInvoiceFileEntity();
        tXfInvoiceFileEntity.setInvoiceNoCode(fileViewRequest.getBusinessDataId());
        // Restricting the lookup to the xml suffix supplies the source file name; without an XML
        // row the preview fails even when the header exists.
        tXfInvoiceFileEntity.setFileSuffix(InvoiceFileTypeEnum.TYPE_OF_XML.getSuffix());
        List<TXfInvoiceFileEntity> list = tXfInvoiceFileService.findList(tXfInvoiceFileEntity);
        if(CollectionUtils.isEmpty(list)){
            return Either.left( "未获取到业务数据。");
        }

        FileViewResponse fileViewResponse = FileViewResponse.builder()
                .downPath("download/"+fileViewRequest.getBusinessDataId())
                .fileName(list.get(0).getFileName())
                .dataMap(dataMap)
                .fileType(InvoiceFileTypeEnum.TYPE_OF_XML.getSuffix())
                .build();
        return Either.right(fileViewResponse);
    }

    /**
     * @Desc 下载文件信息
     * @param id
     * @return
     */
    @Override
    public Either<String, FileStoreResponse> downFile(String id) {
        // The row's storage code is turned into text with +"" and passed to the path-based
        // downFile, which accepts "0" or "1".
        TXfInvoiceFileEntity invoiceFileEntity = tXfInvoiceFileService.queryById(id);
        if(invoiceFileEntity == null){
            return Either.left("查无此票！");
        }
        String fileEncode = downFile(invoiceFileEntity.getPath(), invoiceFileEntity.getStorage()+"");
        if(StringUtils.isBlank(fileEncode)){
            return Either.left("未成功获取到文件！");
        }
        FileStoreResponse fileStoreResponse = FileStoreResponse.builder()
                .fileEncode(fileEncode)
                .fileName(invoiceFileEntity.getFileName())
                .fileSuffix(invoiceFileEntity.getFileSuffix())
                .build();
        return Either.right(fileStoreResponse);
    }

    @Override
    public Either<String, FileStoreResponse> downInvoiceSourceFile(String invoiceNoCode) {
        // Uses the source-file priority below and then downloads the chosen row by its id.
        Either<String, Optional<TXfInvoiceFileEntity>> either = getInvoiceSourceFile(invoiceNoCode);
        if(either.isLeft()){
            return Either.left(either.getLeft());
        }
        Long id = either.get().orElse(new TXfInvoiceFileEntity()).getId();
        return downFile(String.valueOf(id));
    }

    /**
     * @Desc 获取发票源文件信息，如有XML、OFD等，XML优先级最高。
     * @param invoiceNoCode
     * @return Either.left("未获取到业务数据，请确认后重试。") or Either.right("发票源文件信息")
     */
    @Override
    public Either<String, Optional<TXfInvoiceFileEntity>> getInvoiceSourceFile(String invoiceNoCode) {
        try {
            if (StringUtils.isBlank(invoiceNoCode)) {
                return Either.left("参数错误，请确认后重试。");
            }
            TXfInvoiceFileEntity tXfInvoiceFileEntity = new TXfInvoiceFileEntity();
            tXfInvoiceFileEntity.setInvoiceNoCode(invoiceNoCode);
            List<TXfInvoiceFileEntity> list = tXfInvoiceFileService.findList(tXfInvoiceFileEntity);
            if (CollectionUtils.isEmpty(list)) {
                return Either.left("未获取到业务数据，请确认后重试。");
            }

            // Priority is XML, then OFD, then PDF, then whichever row comes first; suffix matching
            // is case-sensitive.
            Optional<TXfInvoiceFileEntity> xmlOptional = list.stream().filter(s->InvoiceFileTypeEnum.TYPE_OF_XML
                    .getSuffix().equals(s.getFileSuffix())).findFirst();
            if (xmlOptional.isPresent()){
                return Either.right(xmlOptional);
            }
            Optional<TXfInvoiceFileEntity> ofdOptional = list.stream().filter(s->InvoiceFileTypeEnum.TYPE_OF_OFD
                    .getSuffix().equals(s.getFileSuffix())).findFirst();
            if (ofdOptional.isPresent()){
                return Either.right(ofdOptional);
            }
            Optional<TXfInvoiceFileEntity> pdfOptional = list.stream().filter(s->InvoiceFileTypeEnum.TYPE_OF_PDF
                    .getSuffix().equals(s.getFileSuffix())).findFirst();
            if (pdfOptional.isPresent()) {
                return Either.right(pdfOptional);
            }

            return Either.right(list.stream().findFirst());
        } catch (Exception e) {
            log.error("error=", e);
        }
        return Either.left("未获取到业务数据，请确认后重试。");
    }

    /**
     * @Desc 删除文件
     * @param id
     * @return
     */
    @Override
    public JsonResult<String> remove(String id) {
        // Only the stored file is removed; this method leaves the metadata row in place.
        TXfInvoiceFileEntity invoiceFileEntity = tXfInvoiceFileService.queryById(id);
        if(invoiceFileEntity == null){
            return JsonResult.error("查无此票！");
        }
        boolean result = removeFile(invoiceFileEntity.getPath(), invoiceFileEntity.getStorage()+"");
        return result ?JsonResult.ok("发票删除成功"):JsonResult.error("发票删除失败");
    }


    /**
     * @Desc pdf识别出文本后储存文件
     * @param verificationResult 发票、明细信息
     * @param discernRequest 识别原数据信息
     */
    @Override
    public void pdfDiscernStore(VerificationResponse.VerificationResult verificationResult, DiscernRequest discernRequest) {
        try {
            // Same storage-type rule as the OFD and XML stores: only "1" stores the file.
            if(!"1".equals(discernRequest.getStorageType())){
                return;
            }
            InvoiceMain invoiceMain = verificationResult.getInvoiceMain();
            // The business id is the invoice number alone, while the code is passed along, so the
            // existing-row lookup uses both code and number.
            FileStoreRequest pdfFileStoreRequest = FileStoreRequest.builder()
                    .invoiceNo(invoiceMain.getInvoiceNo())
                    .invoiceCode(invoiceMain.getInvoiceCode())
                    .paperDrewDate(invoiceMain.getPaperDrewDate())
                    .businessId(invoiceMain.getInvoiceNo())
                    .fileType(XfFileType.ATTACHMENTS.getFileType())
                    .fileName(CommonUtils.genUUID() + ".pdf")
                    .fileEncode(discernRequest.getFile())
                    .build();
            JsonResult fileJsonResult = this.upload_V2(pdfFileStoreRequest);
            log.info("PDF解析储存文件结果={}", JSON.toJSONString(fileJsonResult));
        } catch (Exception e) {
            log.error("PDF解析并储存文件错误,error=", e);
        }
    }
}
