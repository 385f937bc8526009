/*
 * Holds shared string literals as public static final fields, so other code refers to one
 * definition instead of repeating the text.
 */
package com.drarenor.athena.kmservice.common;

public class Constants {

    public static final String TENANT_ID = "tenantId";

    public static final String ROOT = "$.";

    /**
     * tenant operation unit version
     */
    public static final String TENANT_OPERATION_UNIT_VERSION = "version";

    public static final String REDIS_KNOWLEDGE_GRAPH = "knowledgegraph";

}
