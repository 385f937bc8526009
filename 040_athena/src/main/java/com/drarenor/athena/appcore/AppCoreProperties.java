/*
 * Binds settings under athena.appcore; the class declares no properties yet.
 */
package com.drarenor.athena.appcore;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "athena.appcore")
public class AppCoreProperties {
}
