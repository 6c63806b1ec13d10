/*
 * Plain data holder for a pushed message, split into a header (message type plus extra string
 * pairs) and a payload whose obj holds the content.
 */
package com.calnelor.evat.common.constant.consist;

import java.util.Map;

import lombok.Data;

/**
 * 集成平台推送的消息：header 带消息类型及 others，payload 的 obj 为消息内容
 */
@Data
public class SealedRecMessage {

    private Header header;

    private Payload payload;

    @Data
    public static class Header {
        /**
         * 消息类型，对应 @XReceiveMsgType
         */
        private String msgType;

        /**
         * Extra header fields as string key/value pairs; null when none were sent.
         */
        private Map<String, String> others;
    }

    @Data
    public static class Payload {
        /**
         * 消息内容（JSON文本）
         */
        private Object obj;
    }
}
