package com.drarenor.athena.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 设计器分支配置
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "designer.branch")
public class BranchConfig {

    /**
     * 登录用户的默认分支
     */
    private String defaultBranch = "develop";
}
