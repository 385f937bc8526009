/*
 * Registers an EocMessageSourceBeanPostProcessor as a Spring BeanPostProcessor, so the container
 * passes beans it creates afterwards through it.
 */
package com.drarenor.athena.eoc.sdk.processor;

import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 自定义消息bean后置处理器自动配置类
 *
 */
@Configuration
public class EocMessageSourceBeanPostProcessorAutoConfiguration {

    /**
     * Returned as the plain BeanPostProcessor interface.
     */
    @Bean
    public BeanPostProcessor myBeanPostProcessor() {
        return new EocMessageSourceBeanPostProcessor();
    }
}
