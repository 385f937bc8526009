/*
 * Supplies the beans the library's worker code needs in the test application: a RestTemplate, a
 * Redisson client to a local single-server Redis, a JSON AMQP message converter, a template
 * provider, a template code service and an exception handler. The provider hands out one
 * GreetingTemplate for each task list. The code service answers false for every template code. The
 * handler records each exception in ScTestApplication.HANDLED for tests to check and returns a map
 * holding its message.
 */
package com.drarenor.athena.sccommon;

import com.drarenor.athena.sccommon.service.templatecode.ITemplateCodeInfoService;
import com.drarenor.athena.sccommon.template.AbstractSCTemplate;
import com.drarenor.athena.sccommon.template.IExceptionHandler;
import com.drarenor.athena.sccommon.template.ISCTemplateProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * The beans the library expects from a worker application (the exception handler records into ScTestApplication.HANDLED).
 */
@Configuration
public class ScTestBeans {

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }

    /**
     * shutdown runs when the context closes, releasing Redisson's connections and threads.
     */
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
        // computeIfAbsent creates a template on the first request for a task list and reuses it
        // after that; templateKey and createIfNew are ignored.
        return (taskList, templateKey, createIfNew) -> templates.computeIfAbsent(taskList, GreetingTemplate::new);
    }

    @Bean("templateCodeInfoService")
    public ITemplateCodeInfoService templateCodeInfoService() {
        return templateCode -> false;
    }

    @Bean("exceptionHandler")
    public IExceptionHandler exceptionHandler() {
        return (exception, params) -> {
            ScTestApplication.HANDLED.add(exception);
            // String.valueOf turns a null message into "null", because Map.of rejects null values.
            return Map.of("error", String.valueOf(exception.getMessage()));
        };
    }
}
