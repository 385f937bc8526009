/*
 * Holds shared names and defaults: the Apollo keys that SentinelApolloFlowControl reads, their
 * fallback JSON values, a default cluster request timeout, and the request attribute that stores
 * exceptions.
 */
package com.drarenor.athena.common;

public class FlowControlConstant {
    public static final String NAMESPACE = "application";
    public static final String FLOW_RULE_KEY = "flowRules";
    public static final String DEGRADE_RULE_KEY = "degradeRules";
    public static final String CLUSTER_CONFIG = "clusterMap";
    /**
     * An empty JSON array, so a missing key parses to an empty rule list.
     */
    public static final String DEFAULT_FLOW_RULE = "[]";
    public static final String DEFAULT_DEGRADE_RULE = "[]";
    public static final String DEFAULT_CLUSTER_CONFIG = "[]";
    public static final String CLUSTER_CLIENT_CONFIG = "clusterClientConfig";
    public static final String DEFAULT_CLUSTER_CLIENT_CONFIG = "{}";
    /**
     * Used by SentinelApolloFlowControl when the parsed cluster client config has a null
     * requestTimeout.
     */
    public static final Integer DEFAULT_REQUEST_TIMEOUT = 30;
    /**
     * ExceptionAop stores exceptions under this name; SentinelBlockExceptionHandle keeps its own
     * copy of the same string.
     */
    public static final String DEFAULT_REQUEST_EXCEPTION_ATTRIBUTE_NAME = "request-exception";


    public static class Message {
        public static final String INIT_NO_NEED = "FlowController Is Disabled,No Need to Initial Flow Config Info";
        public static final String INIT_SUCCESS = "init flow limit success";
    }
}
