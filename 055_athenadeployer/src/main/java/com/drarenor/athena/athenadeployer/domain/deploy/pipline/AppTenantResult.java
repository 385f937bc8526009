/*
 * Describes a deployment for one tenant: version, description, deploy time and the user who ran
 * it.
 */
package com.drarenor.athena.athenadeployer.domain.deploy.pipline;

import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import java.util.Date;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AppTenantResult {
    private Date deployTime;
    private AthenaUser deployExecutor;
    private String version;
    private String description;
    private String tenantId;
}
