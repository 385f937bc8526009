/*
 * Binds athena.dispatch settings for local dispatch, created only when athena.dispatch.enable is
 * "true"; the interceptor reads enabled, which defaults true, and the Ant-style exclude patterns.
 */
package com.drarenor.athena.framework.dispatch;

import java.util.List;

import lombok.Data;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
@ConditionalOnProperty(prefix = "athena.dispatch", name = "enable", havingValue = "true")
@ConfigurationProperties(prefix = "athena.dispatch")
public class RestLocalProperties {
    private boolean enabled = true;
    private List<String> excludes;
}
