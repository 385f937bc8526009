package com.drarenor.athena.appcore.auth;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

import java.util.ArrayList;
import java.util.List;

@Data
@ConfigurationProperties(prefix = "athena.auth")
public class DwAthenaAuthProperties {

    private boolean enable = true;

    private String appToken;

    /**
     * Ant paths that are served even when the user token fails to verify.
     */
    private List<String> whiteList = new ArrayList<>();
}
