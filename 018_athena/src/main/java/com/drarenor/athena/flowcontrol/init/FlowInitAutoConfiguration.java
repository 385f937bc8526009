/*
 * Active only when flowControl.enable is set to a value other than false. It starts flow control
 * while the context is being built and registers the MVC configurer that adds the Sentinel
 * interceptor.
 */
package com.drarenor.athena.flowcontrol.init;

import com.drarenor.athena.flowcontrol.factory.FlowControlFactory;
import com.drarenor.athena.flowcontrol.sentinel.intercept.SentinelInterceptConfiguration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(name = "flowControl.enable")
public class FlowInitAutoConfiguration {

    /**
     * Defaults to "1" when unset.
     */
    @Value("${flowControl.type:1}")
    private String type;

    /**
     * Has no default, so startup fails if app.id is absent while this configuration is active.
     */
    @Value("${app.id}")
    private String appId;
    /**
     * Defining this bean is what runs start() at startup; the empty string it returns carries no
     * data.
     */
    @Bean(name = "initFlowControl")
    public String init(){


        FlowControlFactory.createFlowControl(type, appId).start();
        return "";
    };


    @Bean
    public SentinelInterceptConfiguration flowInterceptConfiguration(){
        return new SentinelInterceptConfiguration();
    };

}
