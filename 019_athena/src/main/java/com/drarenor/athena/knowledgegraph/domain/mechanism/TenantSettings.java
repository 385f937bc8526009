/*
 * Holds tenant settings keyed by a single tenant id string field.
 */
package com.drarenor.athena.knowledgegraph.domain.mechanism;

import lombok.Data;

@Data
public class TenantSettings {

    private String tenantId;
}
