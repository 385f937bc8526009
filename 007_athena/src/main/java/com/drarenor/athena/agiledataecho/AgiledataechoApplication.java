/*
 * Boots the Spring application, either from main or, as a WAR in a servlet container, through
 * configure. Component and mapper scanning cover two package trees, only interfaces extending
 * BaseMapper are registered as mappers, and MongoDB auto-configuration is switched off.
 */
package com.drarenor.athena.agiledataecho;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.loadbalance.scan.DWPathScan;
import com.galritor.agile.framework.core.dapper.alarm.JaNotify;

import lombok.extern.slf4j.Slf4j;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableAsync // 异步调用支持
@EnableScheduling  //提供定时任务注解
@DWPathScan // DWP路由支持
@MapperScan(basePackages = {"com.drarenor.athena.agiledataecho","com.drarenor.athena.show"},markerInterface = BaseMapper.class)
@SpringBootApplication(scanBasePackages = {"com.drarenor.athena.agiledataecho","com.drarenor.athena.show"}, exclude = {MongoAutoConfiguration.class})
@Slf4j
public class AgiledataechoApplication extends SpringBootServletInitializer {
    public static void main(String[] args) throws Throwable {
        // The context is started inside the lambda handed to JaNotify.notifyRun, so startup goes
        // through that helper; main declares Throwable so anything it throws leaves main as is.
        JaNotify.notifyRun(() -> SpringApplication.run(AgiledataechoApplication.class, args));
    }

    /**
     * 支持以war格式部署
     */
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
        // Registering this class as the source gives a container-deployed context the same
        // scanning and exclusions as main.
        return builder.sources(AgiledataechoApplication.class);
    }
}
