/*
 * Wires the TCP integration client: a default message listener hands received messages to
 * GlobalReceiveMsgHandle, and the client factory is built from JanusConfig's tcp settings with
 * that listener registered. Each failed config check returns null, so no working client is
 * produced and the application still starts.
 */
package com.calnelor.evat.configuration;

import com.calnelor.apollo.client.netty.IMessageListener;
import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.evat.common.constant.consist.JanusConfig;
import com.calnelor.evat.common.modules.tcp.GlobalReceiveMsgHandle;
import com.calnelor.evat.common.modules.tcp.ReceiveMsgListener;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * tcp 接收消息监听器
 */
@Configuration
public class ReceiveMsgConfiguration {

  private static final Logger log = LoggerFactory.getLogger(ReceiveMsgConfiguration.class);



  /**
   * Another IMessageListener bean in the context replaces this default one, and that replacement
   * is what mcFactory registers.
   */
  @Bean
  @ConditionalOnMissingBean(IMessageListener.class)
  public IMessageListener sealedMessageListener(
      GlobalReceiveMsgHandle globalReceiveMsgHandle
  ) {
    return new ReceiveMsgListener(globalReceiveMsgHandle);
  }

  /**
   * A missing calnelor.janus.tcp.open property still creates the bean. Only a value other than
   * true skips it.
   */
  @Bean
  @ConditionalOnProperty(prefix = "calnelor.janus.tcp", name = "open", havingValue = "true", matchIfMissing = true)
  public MCFactory mcFactory(IMessageListener receiveMsgListener, JanusConfig janusConfig) {
    if (janusConfig == null || janusConfig.getTcp() == null) {
      log.warn("======= 未获取到janusConfig配置信息 =======");
      return null;
    }

    // The bound JanusConfig value is checked as well, so open=false set there still stops the
    // client even when the property condition passed.
    if (!janusConfig.getTcp().isOpen()) {
      log.warn("======= 集成平台客户端：未启动 =======");
      return null;
    }

    // Customer number and host are both required. A blank value in either one skips client
    // creation, while the port is not checked.
    if (StringUtils.isBlank(janusConfig.getTcp().getCustomerNo()) ||
        StringUtils.isBlank(janusConfig.getTcp().getHost())) {
      log.warn("======= 未获取到janusConfig TCP 配置信息 =======");
      return null;
    }

    MCFactory mcFactory = MCFactory.getInstance(
        janusConfig.getTcp().getCustomerNo(), // 客户代码
        janusConfig.getTcp().getHost(), // host
        janusConfig.getTcp().getPort() // 端口
    );

    // The listener is registered before the factory is returned, so messages go to the handler
    // from the moment the bean is available.
    mcFactory.registerListener(receiveMsgListener);
    log.info("======= 集成平台客户端：开启 =======");
    log.info("======= 集成平台客户端 customerNo：{} =======", janusConfig.getTcp().getCustomerNo());
    return mcFactory;
  }

}
