/*
 * String keys shared by the knowledge-graph component code: Mongo field names used in DAO
 * criteria, cache name prefixes, separators, and layered paradigm configuration modes.
 */
package com.drarenor.athena.knowledgegraph.constant;

public class ComponentConstants
{
    public static final String APP_CODE = "appCode";
    public static final String PARADIGM = "paradigm";
    public static final String TYPE = "type";
    public static final String VERSION = "version";
    public static final String TENANT_ID = "tenantId";
    public static final String MECHANISM_CODE = "mechanismCode";
    public static final String REDIS_KNOWLEDGE_GRAPH = "knowledgegraph";
    public static final String REDIS_WORKBENCHSETTING_CACHE = "workbenchsetting";
    /**
     * Tenant id stored on shared records. DAO queries filter on it when an app is not individually
     * configured for the tenant.
     */
    public static final String SYSTEM = "SYSTEM";
    public static final String COLON = ":";
    public static final String COMMA = ",";

    public static final String PROJECT_INFO = "project_info";

    public static final String EXECUTOR_NO = "executor_no";

    public static final String PHP_API = "php_api";

    public static final String PHP_TASK_INFO = "task_info";
    /**
     * 分层参考模式配置
     */
    public static final String PARADIGM_CONFIG_SHARE = "share";
    public static final String PARADIGM_CONFIG_INDEPENDENCE = "independence";
    public static final String PARADIGM_COMMON_APPLICATION = "commonParadigm";
}
