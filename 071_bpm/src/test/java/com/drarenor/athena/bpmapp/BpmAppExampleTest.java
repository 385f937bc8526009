package com.drarenor.athena.bpmapp;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.athena.bpm.api.ApiLogService;
import com.drarenor.athena.bpm.api.ApiLogServiceImpl;
import com.drarenor.athena.bpm.common.generator.SnowflakeWorker;
import com.drarenor.athena.bpm.common.util.RedLock;
import com.drarenor.athena.bpm.mq.MQMessageService;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;
import org.springframework.data.mongodb.core.MongoTemplate;

/** The README's BPM service base example in an app of its own package that scans com.drarenor.athena.bpm. */
@SpringBootTest(classes = BpmAppExampleTest.App.class, properties = {"spring.rabbitmq.uri=amqp://guest:guest@localhost:5672",
        "spring.data.mongodb.uri=mongodb://localhost:27017/bpm_app", "spring.datasource.url=jdbc:mariadb://localhost:3306/bpm_app?createDatabaseIfNotExist=true",
        "spring.datasource.username=athena", "spring.datasource.password=athena", "iamUrl=http://localhost:9999"})
class BpmAppExampleTest {

    @SpringBootConfiguration
    @EnableAutoConfiguration
    // this module's own test classes stay out of the scan
    @ComponentScan(basePackages = "com.drarenor.athena.bpm", excludeFilters = @ComponentScan.Filter(type = FilterType.REGEX, pattern = ".*Test.*"))
    static class App {
        @Bean
        ApiLogService apiLogService(MongoTemplate mongoTemplate) {
            return new ApiLogServiceImpl(mongoTemplate, "bpm", "api_log");
        }
    }

    @Autowired
    private MQMessageService mqMessageService;

    @Test
    void sendNextIdAndLock() throws Exception {
        mqMessageService.send("", "bpm.app.example", Map.of("orderId", 1));
        assertNotNull(SnowflakeWorker.nextId());
        RedLock lock = RedLock.build("bpm-app-example");
        assertTrue(lock.lock());
        lock.unlock();
    }
}
