/*
 * Sets up how the web layer's Jackson reads and writes JSON. A time module gives fixed text
 * formats to LocalDateTime, LocalDate and LocalTime in both directions. A simple module writes
 * longs as JSON strings, and Doubles and BigDecimals as plain numbers without trailing zeros. The
 * HTTP message converter wraps the injected ObjectMapper after changing that mapper so it writes
 * nulls as empty strings.
 */
package com.calnelor.evat.configuration;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalTimeSerializer;
import com.calnelor.evat.common.configuration.MyLocalDateDeserializer;
import com.calnelor.evat.common.configuration.MyLocalDateTimeDeserializer;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.jackson.JacksonProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

@Configuration
public class JacksonConfiguration {

    /**
     * Spring Boot's spring.jackson settings; only the date-format value is read, and it serves as
     * the LocalDateTime pattern.
     */
    @Autowired
    private JacksonProperties jacksonProperties;

    @Bean("javaTimeModule")
    public JavaTimeModule javaTimeModule(){
        JavaTimeModule javaTimeModule = new JavaTimeModule();
        String dateFormatPattern;
        // A null properties bean, or a null or blank date format, falls back to the pattern
        // "yyyy-MM-dd HH:mm:ss".
        if(jacksonProperties == null){
            dateFormatPattern = "yyyy-MM-dd HH:mm:ss";
        }else{
            dateFormatPattern = StringUtils.defaultIfBlank(jacksonProperties.getDateFormat(),"yyyy-MM-dd HH:mm:ss");
        }
        // ofPattern throws IllegalArgumentException for a malformed configured pattern, so a bad
        // setting fails bean creation at startup.
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(dateFormatPattern);
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss");
        javaTimeModule.addSerializer(LocalDateTime.class, new LocalDateTimeSerializer(dateTimeFormatter));
        javaTimeModule.addSerializer(LocalDate.class, new LocalDateSerializer(dateFormatter));
        javaTimeModule.addSerializer(LocalTime.class, new LocalTimeSerializer(timeFormatter));
        // The deserializer gets the same pattern string as the serializer's formatter, so a
        // LocalDateTime is written and read back in one layout.
        javaTimeModule.addDeserializer(LocalDateTime.class, new MyLocalDateTimeDeserializer(dateFormatPattern));
        javaTimeModule.addDeserializer(LocalDate.class, new MyLocalDateDeserializer("yyyy-MM-dd"));
        javaTimeModule.addDeserializer(LocalTime.class, new LocalTimeDeserializer(timeFormatter));
        return javaTimeModule;
    }

    /**
     * The null handler is set on the injected mapper itself, so it applies to every use of that
     * instance, not just to this converter.
     */
    @Bean
    public MappingJackson2HttpMessageConverter mappingJackson2HttpMessageConverter(ObjectMapper objectMapper) {

        // 对objectMapper的配置
        // 序列化时，对null的处理
        objectMapper.getSerializerProvider().setNullValueSerializer(new JsonSerializer<Object>() {
            @Override
            public void serialize(Object o, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
                // Any null that reaches this serializer is written as the JSON string "", so
                // clients get "" in place of null, even for fields that would otherwise hold
                // numbers or objects.
                jsonGenerator.writeString("");
            }
        });

        MappingJackson2HttpMessageConverter converter = new MappingJackson2HttpMessageConverter();
        // The converter holds the same mapper instance, so the null rule above and any modules on
        // that mapper shape HTTP bodies.
        converter.setObjectMapper(objectMapper);
        return converter;
    }

    @Bean
    public SimpleModule customSimpleModule() {
        SimpleModule simpleModule = new SimpleModule("CustomSimpleModule");

        simpleModule.addSerializer(Long.class, ToStringSerializer.instance);
        // Jackson looks serializers up by exact class, so the boxed Long and the primitive long
        // each need their own entry; 12345 is written as "12345".
        simpleModule.addSerializer(Long.TYPE, ToStringSerializer.instance);
        simpleModule.addSerializer(Double.class, doubleSerializer());
        simpleModule.addSerializer(BigDecimal.class, bigDecimalSerializer());
        return simpleModule;
    }

    // Writes doubles in plain notation without trailing zeros
    private JsonSerializer<Double> doubleSerializer() {
        return new JsonSerializer<Double>() {
            @Override
            public void serialize(Double value, JsonGenerator gen, SerializerProvider serializers) throws  IOException,
                    JsonProcessingException {
                // Building from value.toString() keeps the short decimal text, so 0.1 stays 0.1;
                // 1.0E10 becomes 1E+10 after stripping and prints as 10000000000. NaN or infinite
                // values make the BigDecimal constructor throw NumberFormatException.
                BigDecimal bigDecimal = new BigDecimal(value.toString());
                // writeNumber with a String emits the text unquoted, as a JSON number.
                gen.writeNumber(bigDecimal.stripTrailingZeros().toPlainString());
            }
            @Override
            public Class<Double> handledType() {
                return Double.class;
            }
        };
    }

    private JsonSerializer<BigDecimal> bigDecimalSerializer() {
        return new JsonSerializer<BigDecimal>() {
            @Override
            public void serialize(final BigDecimal value, final JsonGenerator gen,  SerializerProvider serializers)  throws IOException,
            JsonProcessingException {
                // 2.500 is written as 2.5; 100 strips to 1E+2, but toPlainString turns it back
                // into 100, so no exponent reaches the output.
                gen.writeNumber(value.stripTrailingZeros().toPlainString());
            }

            @Override
            public Class<BigDecimal> handledType() {
                return BigDecimal.class;
            }
        };
    }
}
