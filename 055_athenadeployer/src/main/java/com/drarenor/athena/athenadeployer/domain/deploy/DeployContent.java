/*
 * Deploy summary pairing the current and target version strings with per-item change counts.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DeployContent {

    private String currentVersion;

    private String deployVersion;

    private List<DeployDetail> deployDetailList;

}
