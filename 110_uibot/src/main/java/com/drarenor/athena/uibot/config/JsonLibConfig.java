/*
 * Provides a shared json-lib JsonConfig bean whose LENIENT cycle strategy lets an object graph
 * that refers back to itself convert without failing, skipping the repeated reference.
 */
package com.drarenor.athena.uibot.config;

import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * json-lib 转换设定: 组件对象间的循环引用略过
 */
@Configuration
public class JsonLibConfig {

    @Bean
    public JsonConfig jsonConfig() {
        JsonConfig jsonConfig = new JsonConfig();
        jsonConfig.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
        return jsonConfig;
    }
}
