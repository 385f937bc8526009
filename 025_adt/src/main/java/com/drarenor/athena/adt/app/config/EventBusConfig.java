/*
 * Creates an asynchronous Guava event bus on eight daemon threads, then registers the two
 * subscribers on it once all singleton beans exist. Registration runs in a
 * SmartInitializingSingleton callback, and the subscribers are fetched through ObjectProvider.
 * Because of this, neither subscriber has to be built while the bus bean itself is being created,
 * and each post returns before its handlers run on the pool.
 */
package com.drarenor.athena.adt.app.config;

import com.drarenor.athena.adt.agileReport.eventbus.subscriber.AgileDataLogEventSubscriber;
import com.drarenor.athena.adt.agileReport.eventbus.subscriber.AthenaMessageSendEventSubscriber;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;

import java.util.concurrent.Executors;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 进程内事件总线: 问答日志(AgileDataLogEvent)与消息推送(AthenaMessageEvent)异步处理;
 * 订阅者在所有单例建好后登记, 因为它们的服务本身也发布事件
 */
@Configuration
public class EventBusConfig {

    @Bean
    public EventBus eventBus() {
        // Daemon threads do not hold the JVM open at shutdown. Every pool thread gets the same
        // name, so log lines cannot tell them apart.
        return new AsyncEventBus("adt", Executors.newFixedThreadPool(8, runnable -> {
            Thread thread = new Thread(runnable, "adt-eventbus");
            thread.setDaemon(true);
            return thread;
        }));
    }

    @Bean
    public SmartInitializingSingleton eventBusSubscribers(EventBus eventBus,
                                                          ObjectProvider<AgileDataLogEventSubscriber> agileDataLogEventSubscriber,
                                                          ObjectProvider<AthenaMessageSendEventSubscriber> athenaMessageSendEventSubscriber) {
        return () -> {
            eventBus.register(agileDataLogEventSubscriber.getObject());
            eventBus.register(athenaMessageSendEventSubscriber.getObject());
        };
    }
}
