/*
 * Binds the sc.error-message settings for alert messages: an on or off switch, whether the cause's
 * stack trace is included, the app id, and the exchange and routing key.
 */
package com.drarenor.athena.sccommon.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Alert messages sent by ErrorMessageSender: settings sc.error-message.*.
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "sc.error-message")
public class ErrorMessageConfig {

    private boolean enabled;

    private boolean enableCauseStackTrace;

    private String appId;

    private String exchange;

    private String routeKey;
}
