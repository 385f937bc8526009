/*
 * Reads deployment settings once, when the class is first initialized, into static final fields;
 * later changes to the properties are not picked up. Most values come from the "application"
 * properties file through DWApplicationPropertiesUtils, and a few come through
 * DWApplicationConfigUtils. Several URLs are built by joining a base value and a relative path,
 * and numeric and boolean entries are parsed from strings with default texts. A non-numeric value
 * in an int setting makes Integer.parseInt throw during static initialization, so the class fails
 * to load.
 */
package com.drarenor.athena.sccommon.constant;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.common.DWApplicationPropertiesUtils;

public class ConfigConstant {
    private ConfigConstant() {
    }

    public static final String APPLICATION_PROPERTIES_NAME = "application";
    /**
     * Base value reused as the prefix of POST_EXECUTE_URL.
     */
    public static final String SMARTDATA_URL = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME,"smartdataUrl");

    /**
     * Joined by plain string concatenation with no separator added, so the configured base and
     * path must fit together themselves.
     */
    public static final String POST_EXECUTE_URL = SMARTDATA_URL+ DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME,"postExecuteUrl");

    public static final String POST_SC_WORKER_MQ_URL = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME,"postSCWorkerMQUrl");

    public static final String ESP_DOMAIN_URL = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "esp.domain.url");

    public static final String ESP_DOMAIN = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "esp.sdk.esp.domain");

    public static final String MDC_DOMAIN = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "esp.sdk.mdc.domain");

    public static final String TM_DOMAIN = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "esp.sdk.tm.domain");

    public static final String EOC_DOMAIN = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "esp.sdk.eoc.domain");

    /**
     * These settings come through DWApplicationConfigUtils, a different source from the properties
     * file used for most fields here.
     */
    public static final String IAM_URL = DWApplicationConfigUtils.getProperty("iamUrl");
    public static final String APP_TOKEN = DWApplicationConfigUtils.getProperty("iamApToken");
    /**
     * IAM_URL is the prefix here, so the same concatenation rule applies as for POST_EXECUTE_URL.
     */
    public static final String POST_USER_EMAIL = IAM_URL + DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "postUserEmail");
    /**
     * system
     */
    public static final String DEFAULT_DOMAIN = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "defaultDomain", "athena");
    public static final String DEFAULT_SYSTEM_DOMAIN = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "defaultSystemDomain", "athena_system");
    /**
     * Defaults to 7 days when the key is absent.
     */
    public static final int RETENTION_PERIOD_IN_DAYS = Integer.parseInt(DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "retentionPeriodInDays", "7"));
    public static final String CADENCE_SERVER_URL = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cadenceServerUrl");
    /**
     * Defaults to port 7933 when the key is absent.
     */
    public static final int CADENCE_FRONTEND_PORT = Integer.parseInt(DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cadenceFrontendPort", "7933"));


    /**
     * EAI
     */
    public static final String EAI_HOST_PROD = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "eaiHostProd");
    public static final String EAI_HOST_ID = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "eaiHostId");
    public static final String EAI_HOST_UID = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "eaiHostUid");

    /**
     * 大数据存取,打包压缩临界值
     */
    public static final int LARGE_OBJECT_SIZE_THRESHOLD = Integer.parseInt(DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "largeObjectSizeThreshold", "2097152"));
    /**
     * The defaults are 2097152 bytes (2 MiB) for the size threshold and 15 * 1024 * 1024 =
     * 15728640 bytes (15 MiB) for compression.
     */
    public static final int LARGE_OBJECT_COMPRESSION_SIZE_THRESHOLD = Integer.parseInt(DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "largeObjectCompressionSizeThreshold", String.valueOf(15 * 1024 * 1024)));

    public static final String RPC_ROUTER_KEY = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "rpcRouterKey");

    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case, so any other configured
     * text turns this off; the default is on.
     */
    public static final boolean SCRIPT_HANDLER_ACTIVITY_LOCAL = Boolean.parseBoolean(DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "sc.common.script.handler.activity.local", "true"));

    /**
     * The default of 300 equals CommonConstant.TASK_DEFAULT_TIMEOUT_SECONDS.
     */
    public static final int SC_COMMON_SCRIPT_TASK_TIMEOUT = Integer.parseInt(DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "sc.common.script.task.timeout", "300"));

    /**
     * Read through DWApplicationConfigUtils with default "false", so the counter stays off unless
     * this key is set to true.
     */
    public static final boolean TEMPLATE_EXECUTION_COUNTER_ENABLED = Boolean.parseBoolean(DWApplicationConfigUtils.getProperty("sc.worker.template-execution-counter.enabled","false"));
}
