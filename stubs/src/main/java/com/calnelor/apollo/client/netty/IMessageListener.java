/*
 * 替代库：集成平台 TCP 客户端的消息监听接口，MCFactory 每读到一行 JSON 消息就交给它。
 */
package com.calnelor.apollo.client.netty;

public interface IMessageListener {

    void onMessage(String message);
}
