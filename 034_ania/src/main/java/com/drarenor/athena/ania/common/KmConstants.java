/*
 * Relative REST paths for the knowledge-graph service. The %s placeholders are filled with
 * String.format: tenantId for the version query, and code then tenantId for the application
 * lookup.
 */
package com.drarenor.athena.ania.common;

public interface KmConstants {

    String queryVersionByTenantId = "/restful/service/knowledgegraph/tenant/tenantVersion?tenantId=%s";

    String QUERY_TENANT_METRIC_APP = "/restful/service/knowledgegraph/tenant/tenantMetricApplication";

    String APPLICATIONS_BY_CODES = "/restful/service/knowledgegraph/app/applicationByCode?code=%s&tenantId=%s";


}
