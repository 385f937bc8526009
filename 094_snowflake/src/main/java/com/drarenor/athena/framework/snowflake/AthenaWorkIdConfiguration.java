/*
 * Declares the registration listener as a Spring bean, but only when the context holds no bean of
 * that type already, so an application can supply its own.
 */
package com.drarenor.athena.framework.snowflake;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AthenaWorkIdConfiguration {
    
    @Bean
    @ConditionalOnMissingBean
    public AthenaRegistrationEventListener athenaRegistrationEventListener() {
        return new AthenaRegistrationEventListener();
    }
    
}
