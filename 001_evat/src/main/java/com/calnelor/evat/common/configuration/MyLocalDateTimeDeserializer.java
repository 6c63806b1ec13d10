/*
 * Jackson deserializer that parses a JSON value into a LocalDateTime with the pattern fixed at
 * construction, and reads blank text as null.
 */
package com.calnelor.evat.common.configuration;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang3.StringUtils;

/**
 * LocalDateTime 反序列化：按给定格式解析，空字符串（null 序列化后的形式）读为 null
 */
public class MyLocalDateTimeDeserializer extends JsonDeserializer<LocalDateTime> {

    private final DateTimeFormatter formatter;

    public MyLocalDateTimeDeserializer(String pattern) {
        this.formatter = DateTimeFormatter.ofPattern(pattern);
    }

    @Override
    public LocalDateTime deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        String text = parser.getValueAsString();
        // Blank covers null, empty and whitespace-only text, so "  " yields null instead of a
        // parse error.
        if (StringUtils.isBlank(text)) {
            return null;
        }
        // Surrounding spaces are trimmed first. Text missing any field the pattern requires, such
        // as the time part, throws DateTimeParseException.
        return LocalDateTime.parse(text.trim(), formatter);
    }
}
