/*
 * Binds the properties under athena.dbswitch into one Spring bean. The bean exists only when
 * athena.dbswitch.enable is "true" and is absent when that property is missing; Lombok generates
 * its accessors.
 */
package com.drarenor.athena.framework.rw;

import java.util.Map;

import lombok.Data;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
@ConfigurationProperties(prefix = "athena.dbswitch")
@ConditionalOnProperty(prefix = "athena.dbswitch", name = "enable", havingValue = "true", matchIfMissing = false)
public class DbSwitchConfig {

    private boolean enable;
    private String oldDatasourceName;
    private String newDatasourceName;
    /**
     * Both modes are free text, and this class checks no values.
     */
    private String readMode;
    private String writeMode;
    /**
     * Left null when no table-mapping entries are configured.
     */
    private Map<String, String> tableMapping;
}
