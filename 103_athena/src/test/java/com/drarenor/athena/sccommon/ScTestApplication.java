package com.drarenor.athena.sccommon;

import com.drarenor.athena.sccommon.service.templatecode.ITemplateCodeInfoService;
import com.drarenor.athena.sccommon.template.AbstractSCTemplate;
import com.drarenor.athena.sccommon.template.IExceptionHandler;
import com.drarenor.athena.sccommon.template.ISCTemplateProvider;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

/**
 * A worker application as the library's users wire it: the library's beans by scan, plus the beans it expects from them.
 */
@SpringBootApplication
public class ScTestApplication {

    public static final List<Exception> HANDLED = new CopyOnWriteArrayList<>();

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }

    @Bean(destroyMethod = "shutdown")
    public RedissonClient redissonClient() {
        Config config = new Config();
        config.useSingleServer().setAddress("redis://127.0.0.1:6379");
        return Redisson.create(config);
    }

    @Bean
    public MessageConverter messageConverter() {
        return new Jackson2JsonMessageConverter();
    }

    @Bean("templateProvider")
    public ISCTemplateProvider templateProvider() {
        Map<String, AbstractSCTemplate> templates = new ConcurrentHashMap<>();
        return (taskList, templateKey, createIfNew) -> templates.computeIfAbsent(taskList, GreetingTemplate::new);
    }

    @Bean("templateCodeInfoService")
    public ITemplateCodeInfoService templateCodeInfoService() {
        return templateCode -> false;
    }

    @Bean("exceptionHandler")
    public IExceptionHandler exceptionHandler() {
        return (exception, params) -> {
            HANDLED.add(exception);
            return Map.of("error", String.valueOf(exception.getMessage()));
        };
    }
}
