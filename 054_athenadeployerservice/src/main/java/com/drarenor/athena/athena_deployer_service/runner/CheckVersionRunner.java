/*
 * Spring Boot runner whose run method is called once at startup, after the application context is
 * ready, with the launch arguments; it holds an injected DeployService.
 */
package com.drarenor.athena.athena_deployer_service.runner;

import com.drarenor.athena.athena_deployer_service.service.deploy.DeployService;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class CheckVersionRunner implements ApplicationRunner {

    @Autowired
    private DeployService deployService;

    @Override
    public void run(ApplicationArguments args){
    }

}
