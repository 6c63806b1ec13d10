/*
 * Uploads, fetches, streams and removes stored files through FileStoreService. upload and download
 * turn the service's Either into JsonResult.error with the Left message, or JsonResult.data with
 * the Right value. upload/V2 and remove return the service's JsonResult unchanged. The streaming
 * download writes decoded bytes to the servlet response instead of JSON.
 */
package com.calnelor.evat.modules.controller;

import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.file.FileStoreRequest;
import com.calnelor.evat.common.domain.file.FileStoreResponse;
import com.calnelor.evat.modules.service.FileStoreService;

import io.vavr.control.Either;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 文件存储
 */
@RestController
@RequestMapping("/file/store")
public class FileStoreController {

    private static final Logger log = LoggerFactory.getLogger(FileStoreController.class);

    @Autowired
    private FileStoreService fileStoreService;

    /**
     * 文件上传
     */
    @RequestMapping("/upload")
    public JsonResult<Object> uploadFile(@RequestBody FileStoreRequest fileStoreRequest) throws Exception{
        // A Left becomes an error result carrying its message, and a Right becomes the data
        // payload.
        Either<String, FileStoreResponse> either = fileStoreService.upload(fileStoreRequest);
        if(either.isLeft()){
            return JsonResult.error(either.getLeft());
        }
        return JsonResult.data(either.get());
    }

    /**
     * 文件上传V2
     */
    @RequestMapping("/upload/V2")
    public JsonResult<FileStoreResponse> uploadFile_v2(@RequestBody FileStoreRequest fileStoreRequest) throws Exception{
        // No mapping or checks here; the service builds the whole JsonResult.
        return fileStoreService.upload_V2(fileStoreRequest);
    }

    /**
     * 文件下载
     */
    @RequestMapping("/download/{id}")
    public JsonResult<FileStoreResponse> download(@PathVariable("id") String id) throws Exception{
    	log.info("download id:{}",id);
        // The FileStoreResponse is returned as JSON, so its Base64 fileEncode reaches the client
        // still encoded.
        Either<String, FileStoreResponse> either = fileStoreService.downFile(id);
        if(either.isLeft()){
            return JsonResult.error(either.getLeft());
        }
        return JsonResult.data(either.get());
    }

    /**
     * 文件下载（文件流）
     */
    @RequestMapping("/download/file/{id}")
    public void downloadFile(HttpServletResponse response, @PathVariable("id") String id) throws Exception{
    	log.info("downloadFile id:{}",id);
        // Here a Left is thrown as an Exception rather than returned, so the caller gets no JSON
        // error body from this handler.
        Either<String, FileStoreResponse> either = fileStoreService.downFile(id);
        if(either.isLeft()){
            throw new Exception(either.getLeft());
        }
        FileStoreResponse fileStoreResponse = either.get();
        // Clears anything buffered before setting the attachment headers, then writes the
        // Base64-decoded content in full.
        response.reset();
        response.setContentType("application/octet-stream");
        response.setHeader("Content-disposition",
                "attachment;filename=file_"+fileStoreResponse.getFileName());
        response.getOutputStream().write(Base64.decodeBase64(fileStoreResponse.getFileEncode()));
        response.getOutputStream().flush();
        response.getOutputStream().close();
    }

    /**
     * 删除文件
     * @param id 文件id
     */
    @RequestMapping("/remove/{id}")
    public JsonResult<String> remove(@PathVariable("id") String id) throws Exception{
    	log.info("remove id:{}",id);
        // The id is logged and passed as received, and the service's result is returned as is.
        return fileStoreService.remove(id);
    }
}
