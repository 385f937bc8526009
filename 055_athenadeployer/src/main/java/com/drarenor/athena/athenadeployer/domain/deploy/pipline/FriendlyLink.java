/*
 * Declares no fields; DeployServiceInfo keeps a list of these.
 */
package com.drarenor.athena.athenadeployer.domain.deploy.pipline;

import lombok.Data;

@Data
public class FriendlyLink {
}
