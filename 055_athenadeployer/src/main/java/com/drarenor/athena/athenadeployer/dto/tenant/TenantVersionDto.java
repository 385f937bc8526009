/*
 * Chained-setter bean that carries only one environment name string, envName.
 */
package com.drarenor.athena.athenadeployer.dto.tenant;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TenantVersionDto {
    private String envName;
}
