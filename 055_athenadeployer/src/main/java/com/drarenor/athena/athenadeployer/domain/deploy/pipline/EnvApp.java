/*
 * Ties an application to a version and its description, using chained setters.
 */
package com.drarenor.athena.athenadeployer.domain.deploy.pipline;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class EnvApp {
    private String version;
    private String description;
    private String application;
}
