/*
 * Enables Feign clients found in the package of IamApplicationApi and exposes an AssemblyProp bean
 * bound to properties prefixed "assembly".
 */
package com.drarenor.athena.config;

import com.drarenor.athena.integration.assembly.iam.api.IamApplicationApi;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableFeignClients(basePackageClasses = IamApplicationApi.class)
public class AssemblyConfig {

    /**
     * Created only when the context has no other AssemblyProp bean. Spring binds the properties
     * onto the new instance.
     */
    @Bean
    @ConditionalOnMissingBean
    @ConfigurationProperties(prefix = "assembly")
    public AssemblyProp assemblyProp() {
        return new AssemblyProp();
    }
}
