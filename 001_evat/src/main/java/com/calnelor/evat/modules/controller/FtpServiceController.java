/*
 * Serves an HTTP endpoint under /ftp that takes a multipart file, passes it to FtpService for
 * upload to a remote directory and answers with a success JsonResult.
 */
package com.calnelor.evat.modules.controller;

import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.modules.ftp.FtpService;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@RestController
@RequestMapping("/ftp")
public class FtpServiceController {

    @Autowired
    private FtpService ftpService;

    @RequestMapping("/upload")
    public JsonResult uploadFile(@RequestParam("file") MultipartFile file, @RequestParam("fileType") String fileType) throws Exception{
        // Every upload goes to this fixed remote directory, with an empty second argument; an
        // exception from the service propagates out of the handler.
        ftpService.uploadFile("/home/wappftp/jxfp/temp/cost/", "", file);
        return JsonResult.ok();
    }

}
