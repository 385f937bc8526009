/*
 * Copies a Spring-injected URL into a static field so code outside the container can read it.
 */
package com.drarenor.athena.kmservice.action.execution;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ESPConfiguration {

    private static String espMdcUrl;

    /**
     * Takes espMdcUrl, else mdcUrl, else the localhost default; getEspMdcUrl returns null until
     * Spring calls this setter.
     */
    @Value("${espMdcUrl:${mdcUrl:http://localhost:9999}}")
    public void setEspMdcUrl(String url) {
        ESPConfiguration.espMdcUrl = url;
    }

    public static String getEspMdcUrl() {
        return espMdcUrl;
    }
}
