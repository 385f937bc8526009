package com.drarenor.athena.apimgmt;

import com.drarenor.athena.apimgmt.infra.spring.config.ApiMgmtConfig;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * Component scanning starts here, so beans outside com.drarenor.athena.apimgmt must be imported
 * explicitly.
 */
@SpringBootApplication
@Import({ApiMgmtConfig.class})
public class ApimgmtApp {
    public static void main(String[] args) {
        SpringApplication.run(ApimgmtApp.class, args);
    }
}
