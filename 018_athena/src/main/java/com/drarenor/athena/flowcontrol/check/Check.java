/*
 * Spring configuration that, while its bean is being created, looks up every bean of type
 * WebMvcConfigurationSupport in the application context and logs whether any exist and how many.
 */
package com.drarenor.athena.flowcontrol.check;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;

@Configuration
public class Check {
    private static final Logger log = LoggerFactory.getLogger(Check.class);

    @Autowired
    private ApplicationContext context;

    /**
     * Returns the beans assignable to the given type, keyed by bean name.
     */
    public Map<String, ?> getSubclassesOf(Class<?> superClass) {
        return context.getBeansOfType(superClass);
    }

    /**
     * The bean's value is an empty string; creating it is what runs the check during context
     * startup.
     */
    @Bean(name = "checkAutoWareCondition")
    public String doCheck() {
        log.info("check over");
        // Each match is keyed by its bean name, so the map size is the number of matching beans.
        Map<String, WebMvcConfigurationSupport> subClassMap = (Map<String, WebMvcConfigurationSupport>) getSubclassesOf(WebMvcConfigurationSupport.class);
        if(subClassMap == null || subClassMap.isEmpty()) {
            log.info("is empty");
        } else {
            log.info("is not empty {}",subClassMap.size());
        }
        return "";
    }
}
