/*
 * Defines the contract for handlers of integration-platform messages: each subclass turns one
 * received message into a JsonResult.
 */
package com.calnelor.evat.common.modules.tcp;

import com.calnelor.evat.common.constant.consist.SealedRecMessage;
import com.calnelor.evat.common.domain.JsonResult;

/**
 * 集成平台消息处理基类，子类以 @XReceiveMsgType 声明所处理的消息类型
 */
public abstract class BaseReceiveMsgServiceHandle {

    public abstract JsonResult process(SealedRecMessage sealedRecMessage);
}
