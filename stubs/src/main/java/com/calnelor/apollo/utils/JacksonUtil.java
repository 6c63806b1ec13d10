/*
 * 替代库：集成平台客户端库的 JSON 工具，基于 Jackson。
 */
package com.calnelor.apollo.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class JacksonUtil {

    private static final JacksonUtil INSTANCE = new JacksonUtil();

    private final ObjectMapper objectMapper = new ObjectMapper();

    private JacksonUtil() {
    }

    public static JacksonUtil getInstance() {
        return INSTANCE;
    }

    public String toJson(Object value) {
        try {
            return objectMapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
