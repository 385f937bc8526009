/*
 * Registers a health-indicator processor bean only when the actuator's "mongo" health indicator is
 * enabled. The bean is an anonymous subclass typed to ModuleMongoHealthIndicator and MongoTemplate
 * whose only override supplies the indicator name.
 */
package com.drarenor.athena.bpm.actuate;

import com.drarenor.app.actuate.DWAbstractModuleBeanHealthIndicatorProcessor;

import org.springframework.boot.actuate.autoconfigure.health.ConditionalOnEnabledHealthIndicator;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.core.MongoTemplate;

@Configuration
@ConditionalOnEnabledHealthIndicator("mongo")
public class ModuleMongoHealthIndicatorConfiguration {
    @Bean
    public DWAbstractModuleBeanHealthIndicatorProcessor<ModuleMongoHealthIndicator,  MongoTemplate> mongoHealthIndicatorProcessor(){

        return new DWAbstractModuleBeanHealthIndicatorProcessor<ModuleMongoHealthIndicator, MongoTemplate>() {

            @Override
            public String getIndicatorName() {
                // Returns the same name that the class-level condition checks.
                return "mongo";
            }
        };
    }
}
