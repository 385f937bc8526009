/*
 * Shared string constants for a tenant key and a root path prefix.
 */
package com.drarenor.athena.knowledgegraph.action.constant;

public class ActionCons {

    public static final String TENANT_ID = "tenantId";
    public static final String ROOT = "$.";


}
