package com.drarenor.athena.semc;

import com.drarenor.athena.semc.controller.UserMenuDataTransferController;
import com.drarenor.athena.semc.service.menu.impl.CustomizedMenuWorkServiceImpl;
import com.drarenor.loadbalance.scan.DWPathScan;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * The beans listed in the exclude filter stay out of the context: each needs a service or proxy
 * that has no implementation yet (see README).
 */
@SpringBootApplication
@ComponentScan(basePackages = "com.drarenor.athena.semc", excludeFilters = @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = {
        CustomizedMenuWorkServiceImpl.class,
        UserMenuDataTransferController.class
}))
@EnableAsync
@MapperScan("com.drarenor.athena.semc.mapper")
@DWPathScan(basePackage = {"com.drarenor.athena.semc"})
public class SemcApplication {

    // Boots the Spring context. @MapperScan registers the mapper interfaces of the mapper package.
    // Any bean that injects either excluded class fails at startup, because the filter keeps both
    // out of the context.
    public static void main(String[] args) {
        SpringApplication.run(SemcApplication.class, args);
    }
}
