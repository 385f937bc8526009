/*
 * Holds the Apollo namespace, the configuration keys and the JSON fallback values that
 * SentinelApolloFlowLimit reads; each default applies while its key is absent.
 */
package com.drarenor.athena.flowlimit.sentinel.common;

public class Constant {
    public static final String NAMESPACE = "application";
    public static final String FLOW_RULE_KEY = "flowRules";
    public static final String CLUSTER_CONFIG = "clusterMap";
    public static final String DEFAULT_FLOW_RULE = "[]";
    public static final String DEFAULT_CLUSTER_CONFIG = "[]";


    public static final String CLUSTER_CLIENT_CONFIG = "clusterClientConfig";

    public static final String DEFAULT_CLUSTER_CLIENT_CONFIG = "{}";

    /**
     * Used as the cluster request timeout when the client config JSON sets none.
     */
    public static final Integer DEFAULT_REQUEST_TIMEOUT = 30;

}
