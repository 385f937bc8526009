/*
 * Starts the application either as a Spring Boot program from main or, through the servlet
 * initializer override, when deployed to an external servlet container; servlet components in
 * scanned packages are also registered.
 */
package com.drarenor.athena.agiledataquery;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

@SpringBootApplication
@ServletComponentScan
public class AppBoot extends SpringBootServletInitializer {
    /**
     * DAP 应用启动类
     * @param args 启动参数
     */
    public static void main(String[] args) {
        // Any startup failure, errors included, is printed and ends the process with exit status
        // -1.
        try{
            SpringApplication springApplication = new SpringApplication(AppBoot.class);
            springApplication.run(args);
        }catch (Throwable e){
            e.printStackTrace();
            System.exit(-1);
        }
    }

    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
        return application.sources(AppBoot.class);
    }
}
