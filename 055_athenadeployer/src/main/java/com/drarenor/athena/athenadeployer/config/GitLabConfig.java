/*
 * Binds the gitlab.* properties into a Spring bean that holds the repository root url and a map
 * from application to repository path.
 */
package com.drarenor.athena.athenadeployer.config;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 设计数据 Git 仓库：url 为仓库根地址，application 为应用 -> 仓库路径
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "gitlab")
public class GitLabConfig {
    private String url;
    /**
     * Starts empty, so a lookup gets null, not a NullPointerException, when no gitlab.application
     * entries are configured.
     */
    private Map<String, String> application = new HashMap<>();
}
