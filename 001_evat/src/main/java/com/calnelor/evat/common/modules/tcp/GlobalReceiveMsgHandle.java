/*
 * Routes received integration-platform messages to the handler registered for their message type.
 * The constructor builds a type-to-handler map once from every handler bean it is given, and
 * handle only reads that map afterwards.
 */
package com.calnelor.evat.common.modules.tcp;

import com.calnelor.evat.common.constant.consist.SealedRecMessage;
import com.calnelor.evat.common.constant.consist.XReceiveMsgType;
import com.calnelor.evat.common.domain.JsonResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;

/**
 * 按消息类型把集成平台消息分发给对应的 @XReceiveMsgType 处理类
 */
@Component
public class GlobalReceiveMsgHandle {

    private static final Logger log = LoggerFactory.getLogger(GlobalReceiveMsgHandle.class);

    private final Map<String, BaseReceiveMsgServiceHandle> handles = new HashMap<>();

    public GlobalReceiveMsgHandle(List<BaseReceiveMsgServiceHandle> handleList) {
        for (BaseReceiveMsgServiceHandle handle : handleList) {
            // Looking at the target class finds the annotation even when the bean is a proxy.
            // Handlers without the annotation are skipped, and a repeated type value keeps the
            // last handler put.
            XReceiveMsgType msgType = AnnotationUtils.findAnnotation(AopUtils.getTargetClass(handle), XReceiveMsgType.class);
            if (msgType != null) {
                handles.put(msgType.value(), handle);
            }
        }
    }

    public JsonResult handle(SealedRecMessage sealedRecMessage) {
        String msgType = sealedRecMessage.getHeader() == null ? null : sealedRecMessage.getHeader().getMsgType();
        BaseReceiveMsgServiceHandle handle = handles.get(msgType);
        // A missing header or an unregistered type returns an error result instead of throwing.
        if (handle == null) {
            log.warn("未找到消息处理类，msgType={}", msgType);
            return JsonResult.error("未知的消息类型：" + msgType);
        }
        return handle.process(sealedRecMessage);
    }
}
