/*
 * Bundles the inputs for a create request: source and target tenant ids, a base date, an app code,
 * the acting user, a tenant id sequence, and old and new user prefixes; Lombok supplies accessors,
 * a builder and both constructors.
 */
package com.drarenor.athena.atmc.http.domain.misc;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DemoCreateDTO {
    private String sourceTenantId;
    private String targetTenantId;
    /**
     * Stored as text, so its format is not checked in this class.
     */
    private String baseDate;
    private String appCode;
    private AuthoredUser user;
    private String tenantIdSeq;
    private String oldUserPrefix;
    private String newUserPrefix;
}
