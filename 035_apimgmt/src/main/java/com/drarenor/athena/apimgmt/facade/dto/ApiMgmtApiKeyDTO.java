package com.drarenor.athena.apimgmt.facade.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An API version by its key: name, tenant, version.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class ApiMgmtApiKeyDTO {
    /**
     * of(name, tenantId, version) takes its arguments in field order, so reordering the fields
     * changes that factory.
     */
    private String name;
    private String tenantId;
    private String version;
}
