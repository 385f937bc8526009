/*
 * Boots the UI bot service, scanning its own and the afc packages, registering MyBatis mappers
 * from the mapper package, enabling @Scheduled jobs and excluding the Mongo auto-configuration.
 */
package com.drarenor.athena.uibot;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication(scanBasePackages = {"com.drarenor.athena.uibot", "com.drarenor.athena.afc"}, exclude = {MongoAutoConfiguration.class})
@EnableScheduling
@MapperScan("com.drarenor.athena.uibot.mapper")
public class UiBotApplication {

    public static void main(String[] args) {
        SpringApplication.run(UiBotApplication.class, args);
    }
}
