/*
 * When uibot.restLog.enable is true, attaches a RestTemplateLog to the shared RestTemplate bean
 * and wraps its request factory so responses are buffered.
 */
package com.drarenor.athena.uibot.config;

import com.drarenor.athena.appcore.config.JwtAuthConfiguration;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

@ConditionalOnProperty(name = "uibot.restLog.enable", havingValue = "true")
@AutoConfigureAfter(JwtAuthConfiguration.class)
@Configuration
public class RestTemplateLogConfig {
    @Bean
    @DependsOn("restTemplateAddTokenInterceptor")
    @ConditionalOnMissingBean
    RestTemplateLog restTemplateLog(RestTemplate restTemplate, ClientHttpRequestFactory factory){
        RestTemplateLog restTemplateLog = new RestTemplateLog();
        //添加拦截器
        restTemplate.getInterceptors().add(restTemplateLog);
        //替换请求工厂
        restTemplate.setRequestFactory(new BufferingClientHttpRequestFactory(factory));
        return restTemplateLog;
    }
}
