/*
 * Plain holder of an application name, its branch and a version.
 */
package com.drarenor.athena.athenadeployer.domain;

import java.util.Map;
import lombok.Data;

@Data
public class ApplicationV2 {
    private String application;
    private String branch;
    private String version;
}
