/*
 * Adds the i18n/eoc-sdk-messages basename to each resource-based Spring message source after it is
 * initialized, so EOC SDK message keys resolve alongside the application's own; other beans pass
 * through unchanged.
 */
package com.drarenor.athena.eoc.sdk.processor;

import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.support.AbstractResourceBasedMessageSource;

/**
 * 自定义消息bean后置处理器：为消息源加上 EOC SDK 的国际化资源
 */
public class EocMessageSourceBeanPostProcessor implements BeanPostProcessor {

    private static final String EOC_NAME = "i18n/eoc-sdk-messages";

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) {
        if (bean instanceof AbstractResourceBasedMessageSource) {
            AbstractResourceBasedMessageSource messageSource = (AbstractResourceBasedMessageSource) bean;
            // The contains check keeps the basename from being added twice when a source already
            // lists it.
            if (!messageSource.getBasenameSet().contains(EOC_NAME)) {
                messageSource.addBasenames(EOC_NAME);
            }
        }
        return bean;
    }
}
