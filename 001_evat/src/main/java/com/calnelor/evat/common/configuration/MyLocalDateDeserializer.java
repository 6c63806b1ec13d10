/*
 * Jackson deserializer that parses a JSON value into a LocalDate with the pattern fixed at
 * construction, and reads blank text as null.
 */
package com.calnelor.evat.common.configuration;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang3.StringUtils;

/**
 * LocalDate 反序列化：按给定格式解析，空字符串（null 序列化后的形式）读为 null
 */
public class MyLocalDateDeserializer extends JsonDeserializer<LocalDate> {

    private final DateTimeFormatter formatter;

    public MyLocalDateDeserializer(String pattern) {
        this.formatter = DateTimeFormatter.ofPattern(pattern);
    }

    @Override
    public LocalDate deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        String text = parser.getValueAsString();
        // Blank covers null, empty and whitespace-only text, so "  " yields null instead of a
        // parse error.
        if (StringUtils.isBlank(text)) {
            return null;
        }
        // Surrounding spaces are trimmed first. Text that does not match the pattern throws
        // DateTimeParseException; for example, pattern yyyy-MM-dd rejects slash-separated text.
        return LocalDate.parse(text.trim(), formatter);
    }
}
