/*
 * Registers the application's MessageSource, which resolves localized messages from i18n/messages
 * bundles on the classpath.
 */
package com.drarenor.athena.config;

import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ResourceBundleMessageSource;

@Configuration
public class MessageSourceConfig {
    @Bean
    public MessageSource messageSource() {
        ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
        messageSource.setBasenames("i18n/messages");
        // Reads the bundle files as UTF-8 rather than the ResourceBundle default, so non-ASCII
        // message text loads intact.
        messageSource.setDefaultEncoding("UTF-8");
        return messageSource;
    }
}
