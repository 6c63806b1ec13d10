/*
 * Checks the application's ObjectMapper by writing a map of mixed values, comparing the exact JSON
 * text, and then reading the dates back into Times.
 */
package com.calnelor.evat.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.calnelor.evat.PlatformTestBase;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 接口 JSON 规则：长整型为字符串、数字去尾零、null 为空串、日期时间格式，且写出的值能原样读回
 */
class JacksonConfigurationTest extends PlatformTestBase {

    @Autowired
    private ObjectMapper objectMapper;

    public static class Times {
        public LocalDateTime at;
        public LocalDate day;
    }

    @Test
    void valuesAreWrittenAndReadBackByTheConfiguredRules() throws Exception {
        Map<String, Object> values = new LinkedHashMap<>();
        // 9007199254740993 is 2^53 + 1, which a JavaScript number cannot hold exactly, so it must
        // be written as a string.
        values.put("id", 9007199254740993L);
        // 1E+2 has a negative scale but must be written as plain 100. Likewise 12.3400 drops its
        // trailing zeros to 12.34, and the double 2.0 becomes 2.
        values.put("amount", new BigDecimal("1E+2"));
        values.put("rate", new BigDecimal("12.3400"));
        values.put("ratio", 2.0);
        values.put("none", null);
        // Date-times use a space separator, not ISO "T", and LocalTime is written as HH:mm:ss.
        values.put("at", LocalDateTime.of(2024, 1, 2, 3, 4, 5));
        values.put("day", LocalDate.of(2024, 1, 2));
        values.put("time", LocalTime.of(3, 4, 5));
        String json = objectMapper.writeValueAsString(values);
        assertEquals("{\"id\":\"9007199254740993\",\"amount\":100,\"rate\":12.34,\"ratio\":2,\"none\":\"\","
                + "\"at\":\"2024-01-02 03:04:05\",\"day\":\"2024-01-02\",\"time\":\"03:04:05\"}", json);

        Times times = objectMapper.readValue(json, Times.class);
        assertEquals(LocalDateTime.of(2024, 1, 2, 3, 4, 5), times.at);
        assertEquals(LocalDate.of(2024, 1, 2), times.day);
        // Both an empty and a blank string must read as null instead of failing to parse.
        Times empty = objectMapper.readValue("{\"at\":\"\",\"day\":\" \"}", Times.class);
        assertNull(empty.at);
        assertNull(empty.day);
    }
}
