/*
 * Boots the ADT Spring Boot service, either standalone through main or inside a servlet container
 * through configure. The annotations turn on async methods, scheduled jobs and the DWPathScan
 * scan. Mapper scanning under com.drarenor.athena.adt registers only interfaces that extend
 * BaseMapper.
 */
package com.drarenor.athena.adt;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.loadbalance.scan.DWPathScan;
import com.galritor.agile.framework.core.dapper.alarm.JaNotify;

import org.mybatis.spring.annotation.MapperScan;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * @description ADT服务主启动类
 */

@EnableAsync
@DWPathScan
@EnableScheduling
@MapperScan(basePackages = {"com.drarenor.athena.adt"},markerInterface = BaseMapper.class)
@SpringBootApplication
public class AdtApplication extends SpringBootServletInitializer {
    private static final Logger log = LoggerFactory.getLogger(AdtApplication.class);

    public static void main(String[] args) throws Throwable {
        // Startup is passed as a lambda to JaNotify.notifyRun instead of being called directly,
        // and main declares Throwable so anything that wrapper throws propagates out.
        JaNotify.notifyRun(() -> SpringApplication.run(AdtApplication.class, args));
    }

    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
        // Used only when deployed as a WAR; registering this class as the source keeps its
        // annotations in effect on that path too.
        return builder.sources(AdtApplication.class);
    }

}
