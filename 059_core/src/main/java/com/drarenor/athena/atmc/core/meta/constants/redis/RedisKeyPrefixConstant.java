/*
 * Builds Redis key prefixes by prepending the shared "atmc:" namespace; entries with %s are format
 * templates, e.g. substituting 3 into the worker-id template gives "atmc:Snowflake:WorkerId:3".
 */
package com.drarenor.athena.atmc.core.meta.constants.redis;

public class RedisKeyPrefixConstant {

    /** prefix all */
    public static final String PREFIX = "atmc:";

    public static final String QUERY_PROJECT_LIMIT_KEY_PREFIX = PREFIX+"query:project:limit:";
    /**
     * Its value starts with the query-limit prefix above, so a pattern match on that prefix also
     * matches this config key.
     */
    public static final String LIMIT_CONFIG_KEY_PREFIX = PREFIX+"query:project:limit:config";
    public static final String CONFIG_KEY_PREFIX = PREFIX+"config:exclude:%s";
    public static final String QUEUE_NAME_KEY_PREFIX = PREFIX+"athena:message:queue:signNotice:";
    public static final String QUEUE_POOL_KEY_PREFIX = PREFIX+"athena:message:pool:signNotice:";
    public static final String LOCK_NAME_KEY_PREFIX = PREFIX+"athena:message:lock:signNotice";
    public static final String CONDITION_CACHE_KEY_PREFIX = PREFIX+"BI:CONDITION:%s";
    public static final String SHARING_CODE_CACHE_KEY_PREFIX = PREFIX+"athena:sharingCode:";
    public static final String SNOWFLAKE_KEY_PREFIX = PREFIX+"Snowflake:WorkerId:%s";
    /**
     * Written out literally, not built from PREFIX, though it starts with the same "atmc:".
     */
    public static final String KG_CACHE = "atmc:cache:";
}
