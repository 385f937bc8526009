/*
 * Installs a chain of interceptors on the injected RestTemplate and exposes that same instance as
 * the serverRestTemplate bean.
 */
package com.drarenor.athena.ania.token.appToken;

import com.drarenor.athena.ania.configuration.RestTemplateErrorHandlerInterceptor;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.appcore.auth.RestTemplateAddTokenInterceptor;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestTemplate;

@Configuration
public class ServerRestTemplateConfig {

    @Resource
    AgoraClientHttpRequestInterceptor agoraClientHttpRequestInterceptor;

    @Resource
    RestTemplateErrorHandlerInterceptor restTemplateErrorHandlerInterceptor;

    @Autowired
    EnvProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * The injected RestTemplate is mutated and returned, so its other users also get these
     * interceptors, replacing any it had.
     */
    @Bean
    public RestTemplate serverRestTemplate(RestTemplateAddTokenInterceptor restTemplateAddTokenInterceptor) {
        //拦截器设定List
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();
        // Interceptors run in list order: the Agora app-token step, then the token-adding step,
        // then optionally error handling.
        interceptors.add(agoraClientHttpRequestInterceptor);
        interceptors.add(restTemplateAddTokenInterceptor);
        // The error-handling interceptor is added only when alarm is enabled in the environment
        // properties.
        if(envProperties.isAlarm()){
            interceptors.add(restTemplateErrorHandlerInterceptor);
        }

        // 设置拦截器
        restTemplate.setInterceptors(interceptors);

        return restTemplate;
    }
}
