package com.calnelor.evat.common.constant.consist;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 发票附件存储配置，目录均以路径分隔符结尾
 */
@Data
@Component
@ConfigurationProperties(prefix = "filestore")
public class FileStoreProperties {
    /**
     * 默认存储方式 NAS或FTP
     */
    private String fileDefalutMehtod;
    /**
     * NAS费用类文件根目录
     */
    private String nasuploadrootCost;
    /**
     * NAS非商类文件根目录
     */
    private String nasuploadrootNoneBusiness;
    /**
     * NAS临时目录，FTP下载的文件也落在这里
     */
    private String nasTmpDir;
    /**
     * FTP费用类文件根目录
     */
    private String ftpuploadrootCost;
    /**
     * FTP非商类文件根目录
     */
    private String ftpuploadrootNoneBusiness;
    /**
     * FTP临时目录
     */
    private String ftpTmpDir;
}
