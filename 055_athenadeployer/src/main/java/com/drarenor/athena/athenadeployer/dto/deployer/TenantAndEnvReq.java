/*
 * Chained-setter request that pairs one env string with a list of tenant id strings.
 */
package com.drarenor.athena.athenadeployer.dto.deployer;

import java.util.List;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TenantAndEnvReq {
    private List<String> tenantIdList;
    private String env;
}
