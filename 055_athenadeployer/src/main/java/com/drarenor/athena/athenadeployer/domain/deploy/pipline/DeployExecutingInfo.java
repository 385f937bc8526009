/*
 * Describes a deployment: deploy number, version, description, target tenants, executor and deploy
 * time, using chained setters.
 */
package com.drarenor.athena.athenadeployer.domain.deploy.pipline;

import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import java.util.Date;
import java.util.List;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DeployExecutingInfo {
    private String version;
    private List<TenantUser> targetTenantList;
    private String deployNo;
    private AthenaUser deployExecutor;
    private Date deployTime;
    private String description;
}
