/*
 * Provides one asynchronous Guava event bus named atdm, whose subscribers run on a cached thread
 * pool that creates threads on demand.
 */
package com.drarenor.athena.atdm.config;

import com.google.common.eventbus.AsyncEventBus;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import java.util.concurrent.Executors;

@Configuration
public class EventBusConfig {

    @Bean
    public AsyncEventBus asyncEventBus() {
        return new AsyncEventBus("atdm", Executors.newCachedThreadPool());
    }
}
