/*
 * Holds the dmc.* settings as one Spring bean, filled by @Value injection, with Lombok @Data
 * generating the accessors. No placeholder has a default value, so the context fails to start if
 * any of these properties is missing.
 */
package com.drarenor.athena.config;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
@Data
public class DMCConfig {

    @Value("${dmc.appToken}")
    private String appToken;

    @Value("${dmc.url}")
    private String url;

    @Value("${dmc.publicUrl}")
    private String publicUrl;

    @Value("${dmc.username}")
    private String userName;

    /**
     * The password field is filled from the dmc.pwdhash property, not from a property named
     * password.
     */
    @Value("${dmc.pwdhash}")
    private String password;

    @Value("${dmc.bucket}")
    private String bucket;

    @Value("${dmc.root-dir}")
    private String rootDir;

    @Value("${dmc.error-table-dir}")
    private String errorTableDir;

    @Value("${dmc.error-table-uuid}")
    private String errorTableUUID;

    /**
     * Spring converts the text to int here, so a non-numeric value stops startup; the matching
     * unit is kept as a plain string.
     */
    @Value("${dmc.expireTime}")
    private int expireTime;

    @Value("${dmc.expireTimeUnit}")
    private String expireTimeUnit;

    @Value("${dmc.appExpireTime}")
    private int appExpireTime;

    @Value("${dmc.appExpireTimeUnit}")
    private String appExpireTimeUnit;
}
