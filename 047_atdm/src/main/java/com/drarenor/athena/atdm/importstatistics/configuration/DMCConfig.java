/*
 * Binds the dmc.bucket, dmc.username and dmc.password properties into a Spring bean that
 * DmcServiceImpl reads for login and downloads.
 */
package com.drarenor.athena.atdm.importstatistics.configuration;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * DMC文件服务的账号与桶
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "dmc")
public class DMCConfig {

    private String bucket;

    private String username;

    private String password;
}
