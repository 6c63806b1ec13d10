package com.calnelor.evat.common.constant.consist;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * 标记集成平台消息的处理类及其处理的消息类型，被标记的类即为 Spring Bean
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface XReceiveMsgType {
    /**
     * 消息类型
     */
    String value();
}
