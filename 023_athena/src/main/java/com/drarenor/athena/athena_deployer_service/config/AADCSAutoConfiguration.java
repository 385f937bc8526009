package com.drarenor.athena.athena_deployer_service.config;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.annotation.ComponentScan;

/**
 * Scans every package under com.drarenor.athena, so any component there is registered wherever this
 * auto-configuration loads.
 */
@AutoConfiguration
@ComponentScan(basePackages = {
    "com.drarenor.athena"
})

public class AADCSAutoConfiguration {

}
