/*
 * Spring configuration for CAC access: it provides a CacProp bean, and when Feign is on the
 * classpath it turns on Feign client scanning in the package holding CacAuthorizationApi.
 */
package com.drarenor.athena.http.cac;

import com.drarenor.athena.http.cac.api.CacAuthorizationApi;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CacConfig {

    @Bean
    @ConditionalOnMissingBean
    @ConfigurationProperties(prefix = "external.cac")
    public CacProp cacProp() {
        return new CacProp();
    }

    /**
     * CAC Feign 子配置（仅在存在 FeignClient 时启用）
     */
    @Configuration
    @ConditionalOnClass(FeignClient.class)
    @EnableFeignClients(basePackageClasses = CacAuthorizationApi.class)
    static class CacFeignConfig {
        // 空配置类，仅用于启用 Feign 客户端扫描
    }
}
