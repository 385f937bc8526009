package com.drarenor.athena.ania.configuration;

import io.agora.chat.ChatTokenBuilder2;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import lombok.Data;

/**
 * Agora chat settings (agora.*): REST host, organisation and app, and the environment flag that
 * marks the messages sent from this environment; the builder of the chat tokens.
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "agora")
public class AgoraConfig {

    /**
     * Bound from agora.host; like the other fields it stays null when the property is unset.
     */
    private String host;

    private String orgName;

    private String appName;

    private String env;

    /**
     * A bean, so the whole application shares one token builder.
     */
    @Bean
    public ChatTokenBuilder2 chatTokenBuilder2() {
        return new ChatTokenBuilder2();
    }
}
