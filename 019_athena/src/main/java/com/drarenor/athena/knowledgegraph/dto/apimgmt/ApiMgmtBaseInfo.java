/*
 * Identifies an API by tenant id, API name and version string.
 */
package com.drarenor.athena.knowledgegraph.dto.apimgmt;

import lombok.Data;

@Data
public class ApiMgmtBaseInfo {

    private String tenantId;

    private String apiName;

    private String version;
}
