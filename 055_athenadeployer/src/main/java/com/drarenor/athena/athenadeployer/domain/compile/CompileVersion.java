/*
 * Pairs an application with an Integer major and String minor version; setters chain.
 */
package com.drarenor.athena.athenadeployer.domain.compile;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class CompileVersion {
    private String application;
    private Integer majorVersion;
    private String minorVersion;
}
