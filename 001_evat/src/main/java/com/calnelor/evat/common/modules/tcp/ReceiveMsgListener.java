/*
 * Receives raw TCP messages as JSON text, parses each into a SealedRecMessage and hands it to
 * GlobalReceiveMsgHandle, logging the handler's result.
 */
package com.calnelor.evat.common.modules.tcp;

import com.alibaba.fastjson.JSON;
import com.calnelor.apollo.client.netty.IMessageListener;
import com.calnelor.evat.common.constant.consist.SealedRecMessage;
import com.calnelor.evat.common.domain.JsonResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 集成平台TCP消息监听器：把收到的JSON消息转为 SealedRecMessage 交给 GlobalReceiveMsgHandle
 */
public class ReceiveMsgListener implements IMessageListener {

    private static final Logger log = LoggerFactory.getLogger(ReceiveMsgListener.class);

    private final GlobalReceiveMsgHandle globalReceiveMsgHandle;

    public ReceiveMsgListener(GlobalReceiveMsgHandle globalReceiveMsgHandle) {
        this.globalReceiveMsgHandle = globalReceiveMsgHandle;
    }

    @Override
    public void onMessage(String message) {
        // Every failure, from bad JSON to a handler exception, is logged and swallowed so the
        // listener never throws back to its caller. A body that parses to null fails inside handle
        // and ends up here too.
        try {
            SealedRecMessage sealedRecMessage = JSON.parseObject(message, SealedRecMessage.class);
            JsonResult result = globalReceiveMsgHandle.handle(sealedRecMessage);
            log.info("集成平台消息处理结果：{}", JSON.toJSONString(result));
        } catch (Exception e) {
            log.error("集成平台消息处理异常：", e);
        }
    }
}
