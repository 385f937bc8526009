/*
 * Defines three RestTemplate beans that all carry RestTemplateAddHeadersInterceptor.
 * dmcRestTemplate and the default restTemplate come from Spring Boot's RestTemplateBuilder.
 * httpRestTemplate is built directly on OkHttp3 with long timeouts and UTF-8 string conversion.
 * The default bean and httpRestTemplate also add RestTemplateLogInterceptor. Interceptors run in
 * list order, each calling the next through execution.
 */
package com.drarenor.athena.athenadeployer.config.http;

import com.drarenor.athena.config.http.RestTemplateAddHeadersInterceptor;

import java.nio.charset.Charset;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.OkHttp3ClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Configuration
public class RestTemplateConfig {

    @Bean(name = "dmcRestTemplate")
    public RestTemplate dmcRestTemplate(RestTemplateBuilder builder, RestTemplateAddHeadersInterceptor restTemplateAddHeadersInterceptor) {
        // Each build call returns a new instance, so the interceptors added here do not leak into
        // the other beans.
        RestTemplate restTemplate = builder.build();
        restTemplate.getInterceptors().add(restTemplateAddHeadersInterceptor);
        return restTemplate;
    }

    @Bean
    public RestTemplate restTemplate(RestTemplateBuilder restTemplateBuilder, RestTemplateAddHeadersInterceptor restTemplateAddHeadersInterceptor) {
        RestTemplate restTemplate = restTemplateBuilder.build();
        restTemplate.getInterceptors().add(restTemplateAddHeadersInterceptor);
        // Added after the header interceptor, so it runs once locale, app token and routerKey are
        // already set.
        restTemplate.getInterceptors().add(new RestTemplateLogInterceptor());
        return restTemplate;
    }

    /**
     * 使用okhttp3的restTemplate
     */
    @Bean(name = "httpRestTemplate")
    public RestTemplate httpRestTemplate(RestTemplateAddHeadersInterceptor restTemplateAddHeadersInterceptor) {

        // Not made through RestTemplateBuilder, so Boot's builder customizations are not applied
        // to this bean.
        OkHttp3ClientHttpRequestFactory okHttp3ClientHttpRequestFactory = new OkHttp3ClientHttpRequestFactory();
        // 180000 ms is three minutes, applied alike to connect, read and write.
        okHttp3ClientHttpRequestFactory.setConnectTimeout(180000);
        okHttp3ClientHttpRequestFactory.setReadTimeout(180000);
        okHttp3ClientHttpRequestFactory.setWriteTimeout(180000);
        RestTemplate restTemplate = new RestTemplate(okHttp3ClientHttpRequestFactory);

        // StringHttpMessageConverter defaults to ISO-8859-1, so its charset is switched to UTF-8
        // for string bodies.
        restTemplate.getMessageConverters().stream().forEach(httpMessageConverter -> {
            if (httpMessageConverter instanceof StringHttpMessageConverter ){
                StringHttpMessageConverter stringHttpMessageConverter =(StringHttpMessageConverter)httpMessageConverter;
                stringHttpMessageConverter.setDefaultCharset(Charset.forName("UTF-8"));
            }
        });
        // Registered before the header interceptor, so here it runs before those headers are
        // added.
        restTemplate.getInterceptors().add(new RestTemplateLogInterceptor());
        restTemplate.getInterceptors().add(restTemplateAddHeadersInterceptor);
        return restTemplate;
    }
}
