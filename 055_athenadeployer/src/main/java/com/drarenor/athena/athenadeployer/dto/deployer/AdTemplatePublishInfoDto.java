/*
 * Chained-setter bean of an id, a tenant id and an Integer isCustom flag that may be null.
 */
package com.drarenor.athena.athenadeployer.dto.deployer;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AdTemplatePublishInfoDto {
    private String id;
    private String tenantId;
    private Integer isCustom;
}
