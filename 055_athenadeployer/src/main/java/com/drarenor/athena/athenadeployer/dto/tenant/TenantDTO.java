/*
 * Chained-setter bean of tenant id, a nullable enterpriseType, and a primitive published flag that
 * defaults to false.
 */
package com.drarenor.athena.athenadeployer.dto.tenant;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TenantDTO {
    private Integer enterpriseType;
    private String id;
    private boolean published;
}
