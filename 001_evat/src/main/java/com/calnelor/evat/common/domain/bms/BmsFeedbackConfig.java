package com.calnelor.evat.common.domain.bms;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * BMS验真结果反馈配置
 */
@Data
@Component
@ConfigurationProperties(prefix = "bms")
public class BmsFeedbackConfig {
    /**
     * 验真结果反馈地址
     */
    private String bmsVerifyFeedbackUrl;
    /**
     * 签名密钥
     */
    private String appSecret;
}
