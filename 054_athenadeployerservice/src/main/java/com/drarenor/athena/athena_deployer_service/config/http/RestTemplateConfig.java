/*
 * Declares six RestTemplate beans, each built fresh from Spring Boot's RestTemplateBuilder so they
 * share its defaults but not their interceptor lists. All six get the injected
 * RestTemplateAddHeadersInterceptor; five also get a RestTemplateLogInterceptor placed before it,
 * while dmcRestTemplate has no logging interceptor. Callers pick one by bean name with a
 * qualifier; the one without a name is registered as restTemplate after its method.
 */
package com.drarenor.athena.athena_deployer_service.config.http;

import com.drarenor.athena.config.http.RestTemplateAddHeadersInterceptor;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class RestTemplateConfig {

    /**
     * 使用dmc restTemplate
     */
    @Bean(name = "dmcRestTemplate")
    public RestTemplate dmcRestTemplate(RestTemplateBuilder restTemplateBuilder, RestTemplateAddHeadersInterceptor restTemplateAddHeadersInterceptor) {
        // build returns a new instance per call, so adding interceptors here does not touch the
        // other beans.
        RestTemplate restTemplate = restTemplateBuilder.build();

        // Only the header interceptor is registered on this template, so
        // RestTemplateLogInterceptor never sees its calls.
        restTemplate.getInterceptors().add(restTemplateAddHeadersInterceptor);

        return restTemplate;
    }

    /**
     * 使用mdc restTemplate
     */
    @Bean(name = "mdcRestTemplate")
    public RestTemplate mdcRestTemplate(RestTemplateBuilder restTemplateBuilder, RestTemplateAddHeadersInterceptor restTemplateAddHeadersInterceptor) {
        RestTemplate restTemplate = restTemplateBuilder.build();

        // Interceptors run in list order, so the logging interceptor is invoked first and wraps
        // the header interceptor on every call.
        restTemplate.getInterceptors().add(new RestTemplateLogInterceptor());
        restTemplate.getInterceptors().add(restTemplateAddHeadersInterceptor);

        return restTemplate;
    }

    /**
     * 使用sd restTemplate
     */
    @Bean(name = "sdRestTemplate")
    public RestTemplate sdRestTemplate(RestTemplateBuilder restTemplateBuilder, RestTemplateAddHeadersInterceptor restTemplateAddHeadersInterceptor) {
        RestTemplate restTemplate = restTemplateBuilder.build();

        restTemplate.getInterceptors().add(new RestTemplateLogInterceptor());
        restTemplate.getInterceptors().add(restTemplateAddHeadersInterceptor);

        return restTemplate;
    }

    /**
     * 特殊情况使用restTemplate
     */
    @Bean(name = "httpRestTemplate")
    public RestTemplate httpRestTemplate(RestTemplateBuilder restTemplateBuilder, RestTemplateAddHeadersInterceptor restTemplateAddHeadersInterceptor) {
        RestTemplate restTemplate = restTemplateBuilder.build();

        restTemplate.getInterceptors().add(new RestTemplateLogInterceptor());
        restTemplate.getInterceptors().add(restTemplateAddHeadersInterceptor);

        return restTemplate;
    }

    /**
     * 默认restTemplate
     */
    @Bean
    public RestTemplate restTemplate(RestTemplateBuilder restTemplateBuilder, RestTemplateAddHeadersInterceptor restTemplateAddHeadersInterceptor) {
        // Registered under the method name restTemplate because @Bean gives no name; the setup
        // matches the named beans above.
        RestTemplate restTemplate = restTemplateBuilder.build();

        restTemplate.getInterceptors().add(new RestTemplateLogInterceptor());
        restTemplate.getInterceptors().add(restTemplateAddHeadersInterceptor);

        return restTemplate;
    }

    /**
     * 工作台部署（上传编译包）使用
     */
    @Bean(name = "workbenchRestTemplate")
    public RestTemplate workbenchRestTemplate(RestTemplateBuilder restTemplateBuilder, RestTemplateAddHeadersInterceptor restTemplateAddHeadersInterceptor) {
        // Same order as the other logged templates: logging first, then headers.
        RestTemplate restTemplate = restTemplateBuilder.build();

        restTemplate.getInterceptors().add(new RestTemplateLogInterceptor());
        restTemplate.getInterceptors().add(restTemplateAddHeadersInterceptor);

        return restTemplate;
    }
}
