/*
 * Starts the PTM queue's listener container after Spring Boot finishes starting, but only when a
 * PTM URI is configured.
 */
package com.drarenor.athena.atmc.ptm.mq;

import com.drarenor.athena.atmc.http.env.EnvProperties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.listener.MessageListenerContainer;
import org.springframework.amqp.rabbit.listener.RabbitListenerEndpointRegistry;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

/**
 * 项目启动完成后，启动ptm的MQ监听器
 */
@Component
public class StartPtmListenerRunner implements ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger(StartPtmListenerRunner.class);

    @Autowired
    private EnvProperties envProperties;
    @Autowired
    private RabbitListenerEndpointRegistry rabbitListenerEndpointRegistry;

    @Override
    public void run(ApplicationArguments args) {
        // A null or blank PTM URI skips startup, so no PTM messages are consumed.
        if(StringUtils.isNotBlank(envProperties.getPtmUri())) {
            try {
                // A null result means no container is registered under this id, and nothing is
                // started.
                MessageListenerContainer container = rabbitListenerEndpointRegistry.getListenerContainer("athena.ptm.message.atmc");
                // A container that is already running is left untouched.
                if (container != null && !container.isRunning()) {
                    container.start();
                }
            } catch (Exception e) {
                // Failures are only logged, so application startup continues without the listener.
                log.warn("[athena.ptm.message.atmc.error] 启动PTM消息监听器出现异常。 error:{}, stack:{}", e, e.getStackTrace());
            }
        }
    }
}
