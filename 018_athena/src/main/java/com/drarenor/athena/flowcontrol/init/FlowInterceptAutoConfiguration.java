/*
 * Registers flow control for Spring MVC only when FlowWebIntercept is on the classpath and the
 * flowControl.enable property is set.
 */
package com.drarenor.athena.flowcontrol.init;

import com.drarenor.athena.flowcontrol.sentinel.intercept.FlowWebIntercept;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@ConditionalOnClass(value = {FlowWebIntercept.class})
@Configuration
public class FlowInterceptAutoConfiguration {

    @Bean
    @ConditionalOnProperty(name = "flowControl.enable")
    public FlowInterceptConfiguration flowInterceptConfiguration(){
        return new FlowInterceptConfiguration();
    }

}
