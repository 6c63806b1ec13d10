/*
 * Binds the calnelor.janus properties: the HTTP url, plus a nested tcp block (open, host, port,
 * customerNo) for the push client.
 */
package com.calnelor.evat.common.constant.consist;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 集成平台配置：HTTP 接口地址及 TCP 推送客户端
 */
@Data
@Component
@ConfigurationProperties(prefix = "calnelor.janus")
public class JanusConfig {
    /**
     * 集成平台HTTP接口地址
     */
    private String url;

    /**
     * Initialised eagerly, so getTcp() returns an object even when no tcp properties are set; open
     * then defaults to false and port to 0.
     */
    private Tcp tcp = new Tcp();

    @Data
    public static class Tcp {
        /**
         * 是否开启TCP客户端
         */
        private boolean open;

        private String host;

        private int port;
        /**
         * 客户代码
         */
        private String customerNo;
    }
}
