/*
 * A plain holder tying a tenant's id and name to a code and two namespaces.
 */
package com.drarenor.athena.knowledgegraph.domain;

import lombok.Data;

@Data
public class TenantABIReportDAO {

    private String athenaNamespace;

    private String namespace;

    private String tenantId;

    private String code;

    private String tenantName;
}
