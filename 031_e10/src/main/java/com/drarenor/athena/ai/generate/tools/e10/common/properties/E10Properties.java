/*
 * Spring Boot binds configuration keys under the e10 prefix into these string fields and into the
 * nested path and regex block, using the getters and setters Lombok generates, and the component
 * annotation makes the bound object injectable.
 */
package com.drarenor.athena.ai.generate.tools.e10.common.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties(prefix = "e10")
public class E10Properties {
    private String modulePath;
    private String businessObjectsRoot;
    private String metadataElementDir;
    private String functionPackageDir;
    private String rootEntityFileName;
    private String queryBusinessObjectsRoot;
    private ProgramInfoContainerInfo programInfoContainer;

    @Data
    public static class ProgramInfoContainerInfo {
        private String path;
        private String regex;
    }
}
