/*
 * Boots the Spring application: MyBatis mappers are scanned from two packages, transactions and
 * scheduling are enabled, and Mongo auto-configuration is left out.
 */
package com.drarenor.athena.atmc;

import com.drarenor.loadbalance.scan.DWPathScan;
import com.galritor.agile.framework.core.dapper.alarm.JaNotify;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@MapperScan(value = {"com.drarenor.athena.atmc.dao","com.drarenor.athena.atmc.infrastructure.mapper.biz"})
@EnableTransactionManagement
@EnableScheduling
@SpringBootApplication(exclude = MongoAutoConfiguration.class)
@DWPathScan
public class TmcApplication {

    public static void main(String[] args) throws Throwable {
        // Startup is not called directly but passed as a lambda to JaNotify.notifyRun, so it runs
        // inside that call.
        JaNotify.notifyRun(() -> SpringApplication.run(TmcApplication.class, args));
    }

}
