/*
 * Splits a version into an integer major number and a minor string, alongside the full version
 * string.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DeployVersion {
    private Integer majorVersionNum;
    private String minorVersion;
    private String version;
}
