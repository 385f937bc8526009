/*
 * Registers the worker-ID initializer as a Spring bean, unless the context already holds a
 * DwWorkerIdInitializer, so an application can supply its own.
 */
package com.drarenor.athena.framework.snowflake;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DwWorkerIdConfiguration {

    /**
     * 雪花算法工作节点申请器
     */
    @Bean
    @ConditionalOnMissingBean
    public DwWorkerIdInitializer athenaRegistrationEventListener(){
        return new DwWorkerIdInitializer();
    }
}
