/*
 * Holds application settings that are read once into static final fields when the class is first
 * loaded. Most come from the "application" properties file; IAM_URL and APP_TOKEN come from the
 * application config instead. Some keys have defaults (domains, retention days, Cadence port,
 * large-object thresholds, script-task timeout); the rest have none. The numeric fields are parsed
 * during class initialization, so a non-numeric value stops the class from loading and every
 * constant becomes unavailable. The private constructor allows only static use.
 */
package com.drarenor.athena.sccommon.constant;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.common.DWApplicationPropertiesUtils;

public class ConfigConstant {

    public static final String APPLICATION_PROPERTIES_NAME = "application";

    private ConfigConstant() {}

    public static final String POST_SC_WORKER_MQ_URL = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "postSCWorkerMQUrl");
    public static final String ESP_DOMAIN = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "esp.sdk.esp.domain");
    public static final String MDC_DOMAIN = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "esp.sdk.mdc.domain");
    public static final String TM_DOMAIN = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "esp.sdk.tm.domain");
    public static final String EOC_DOMAIN = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "esp.sdk.eoc.domain");
    /**
     * These two come from DWApplicationConfigUtils rather than the named properties file, so they
     * are configured in a different place.
     */
    public static final String IAM_URL = DWApplicationConfigUtils.getProperty("iamUrl");
    public static final String APP_TOKEN = DWApplicationConfigUtils.getProperty("iamApToken");
    /**
     * When the key is absent the fallback is used, so code reading these always gets a value.
     */
    public static final String DEFAULT_DOMAIN = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "defaultDomain", "athena");
    public static final String DEFAULT_SYSTEM_DOMAIN = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "defaultSystemDomain", "athena_system");
    /**
     * Parsed at class load. For example, a missing key yields "7", which parses to 7 days, while a
     * value such as "7d" makes class initialization fail.
     */
    public static final int RETENTION_PERIOD_IN_DAYS = Integer.parseInt(
            DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "retentionPeriodInDays", "7"));
    public static final String CADENCE_SERVER_URL = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cadenceServerUrl");
    /**
     * Defaults to 7933 when cadenceFrontendPort is not set, and kept separate from
     * CADENCE_SERVER_URL.
     */
    public static final int CADENCE_FRONTEND_PORT = Integer.parseInt(
            DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cadenceFrontendPort", "7933"));
    public static final String EAI_HOST_PROD= DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "eaiHostProd");
    public static final String EAI_HOST_ID = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "eaiHostId");
    public static final String EAI_HOST_UID = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "eaiHostUid");
    /**
     * 大对象的大小阈值，默认2M
     */
    public static final int LARGE_OBJECT_SIZE_THRESHOLD = Integer.parseInt(
            DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "largeObjectSizeThreshold", "2097152"));
    /**
     * 大对象压缩的大小阈值，默认15M
     */
    public static final int LARGE_OBJECT_COMPRESSION_SIZE_THRESHOLD = Integer.parseInt(
            DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "largeObjectCompressionSizeThreshold", String.valueOf(1024 * 1024 * 15)));

    /**
     * rpc调用时的routerKey
     */
    public static final String RPC_ROUTER_KEY = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "rpcRouterKey");

    /**
     * 脚本任务的超时配置
     */
    public static final int SC_COMMON_SCRIPT_TASK_TIMEOUT =  Integer.parseInt(DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "sc.common.script.task.timeout", "300"));
}
