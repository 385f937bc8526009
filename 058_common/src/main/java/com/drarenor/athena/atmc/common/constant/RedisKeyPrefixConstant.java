/*
 * Collects the Redis key prefixes used by this module so the keys share one namespace.
 */
package com.drarenor.athena.atmc.common.constant;

public class RedisKeyPrefixConstant {

    /**
     * 为了强行分割redis的key之用，比如atmc:Snowflake:WorkerId:
     */
    public static final String PREFIX = "atmc:";

    //bpm_project查询前缀，查询bpm_project的次数有赖于bpm查询进这个前缀的次数,bpm会增加一！！！
    public static final String QUERY_PROJECT_LIMIT_KEY_PREFIX = "atmc:query:project:limit:";
    //各租户bpm_project查询的次数配置
    public static final String LIMIT_CONFIG_KEY_PREFIX = "atmc:query:project:limit:config";

    /**
     * 用户id获取
     */
    public static final String CONFIG_KEY_PREFIX = "atmc:config:exclude:%s";
    /**
     * 签核通知自定义队列名
     */
    public static final String QUEUE_NAME_KEY_PREFIX = "atmc:athena:message:queue:signNotice:";
    /**
     * 签核通知自定义队列池
     */
    public static final String QUEUE_POOL_KEY_PREFIX = "atmc:athena:message:pool:signNotice:";
    /**
     * 自定义队列池锁名
     */
    public static final String LOCK_NAME_KEY_PREFIX = "atmc:athena:message:lock:signNotice";

    //BI图表请求条件DSL缓存前缀，查询条件为图表ID
    public static final String CONDITION_CACHE_KEY_PREFIX = "atmc:BI:CONDITION:%s";

    /**
     * 分享链接前缀
     */
    public static final String SHARING_CODE_CACHE_KEY_PREFIX = "atmc:athena:sharingCode:";

    /**
     * Holds a %s placeholder, so fill it with String.format; for example, formatting with 3 gives
     * atmc:Snowflake:WorkerId:3.
     */
    public static final String SNOWFLAKE_KEY_PREFIX = "atmc:Snowflake:WorkerId:%s";

    /**
     * The other prefixes spell out atmc: literally rather than building on PREFIX, so editing
     * PREFIX alone does not move them.
     */
    public static final String KG_CACHE = "atmc:cache:";

    /**
     * Built by concatenation, so its value is atmc:cache:query:backlogs and it follows any change
     * to KG_CACHE.
     */
    public static final String QUERY_BACKLOGS_KEY_PREFIX = KG_CACHE +"query:backlogs";



}
