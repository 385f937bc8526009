/*
 * Holds only a version string; ToNode has the same shape.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import lombok.Data;

@Data
public class FromNode {
    private String version;
}
