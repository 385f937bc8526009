/*
 * Gathers application settings as static final constants, read once when the class is first
 * initialized. Most come from the "application" properties via DWApplicationPropertiesUtils and
 * some via DWApplicationConfigUtils, and many are joined with fixed paths to form service URLs.
 * Static fields initialize in textual order, so a derived URL must stay below the base field it
 * concatenates. The MQ names are literal compile-time constants, so reading only them does not
 * trigger the property lookups.
 */
package com.drarenor.athena.cdme.core.constant;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.common.DWApplicationPropertiesUtils;

public final class ConfigConstant {

    /**
     * Source name passed as the first argument of every properties lookup below.
     */
    public static final String APPLICATION_PROPERTIES_NAME = "application";
    /**
     * Private so the class cannot be instantiated; only the static values are used.
     */
    private ConfigConstant(){}

    public static final String IAM_USERLOGINURL = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.iamUserLoginUrl");
    public static final String THEMEMAP_DOMAIN_URL = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.themeMap.domain.url");
    /**
     * String concatenation turns a null domain into the text "null" at the start of the URL
     * instead of failing.
     */
    public static final String THEMEMAP_MONITORRULE_URL = THEMEMAP_DOMAIN_URL + "/service/knowledgegraph/MonitorRule/query";
    /**
     * Both the domain and the path come from configuration, unlike the neighbouring URLs with
     * fixed paths.
     */
    public static final String THEMEMAP_EXPIRE_RULE_URL = THEMEMAP_DOMAIN_URL + DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.themeMap.expire.rule");
    public static final String THEMEMAP_LICENSEKEY_MD5_KEY = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.themeMap.licenseKey.md5.key");
    public static final String THEMEMAP_LICENSEKEY_REQUEST_FROM = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.themeMap.licenseKey.request.from");

    /**
     * Parsed during class initialization. Text that is missing or not a number throws here, and
     * the class then fails to load for every caller.
     */
    public static final Long MONITOR_OFFSET_TIME = Long.valueOf(DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.monitorOffsetTime"));

    public static final String REDIS_MD5_KEY = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.redis.md5.interference");
    public static final String MONITOR_INFO_MD5_KEY = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.monitor.info.md5.interference");

    public static final String ESP_DOMAIN = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.esp.sdk.esp.domain");
    public static final String MDC_DOMAIN = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.esp.sdk.mdc.domain");
    public static final String TM_DOMAIN = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.esp.sdk.tm.domain");
    public static final String EOC_DOMAIN = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.esp.sdk.eoc.domain");

    /**
     * Same parsing rule as above, but stored as a primitive int.
     */
    public static final int MONITOR_SET_REDIS_INTERVAL_TIME = Integer.parseInt(DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.intervalTime"));
    /**
     * 身份与组织-获取简易租户信息
     */
    public static final String IAM_TENANT_SIMPLE_URL = DWApplicationConfigUtils.getProperty("iamUrl") + DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.iamUserSimpleUrl");

    public static final String IAM_USER_TOKEN_ANALYZE_URL = DWApplicationConfigUtils.getProperty("iamUrl") + DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.iamUserTokenAnalyzeUrl");

    public static final String IAM_INTEGRATION_URL = DWApplicationConfigUtils.getProperty("iamUrl") + DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.iamIntegration");

    public static final String POST_THEMEMAP_LICENSEKEY_URL= THEMEMAP_DOMAIN_URL + DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.postThememapLicenseKeyUrl");

    public static final String SMARTDATA_URL = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.smartdataUrl");

    public static final String EXECUTE_DOMAIN_URL= DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.executionEngine.domain.url");

    public static final String POST_EXECUTE_URL= EXECUTE_DOMAIN_URL + DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.postExecuteUrl");

    public static final String SCHEDULE_DOMAIN_URL= DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.scheduleManager.domain.url");

    public static final String POST_SCHEDULE_URL= SCHEDULE_DOMAIN_URL + DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.postScheduleUrl");

    /**
     * SMARTDATA_URL is declared above, so it is already set when this concatenation runs.
     */
    public static final String DATA_FOOT_PRINT_EXISTS_BK_URL= SMARTDATA_URL+ "/standard/DataFootprint/v1/task/deduplication";

    public static final String CDME_DOMAIN_URL = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.domain.url");
    public static final String POST_ROUTER_URL= CDME_DOMAIN_URL + "/standard/cdme/route/deliver";

    public static final String THEMEMAP_ACTIONMETADATA_URL = THEMEMAP_DOMAIN_URL + "/service/knowledgegraph/Action/QueryActionInfo";

    public static final String THEMEMAP_SYNC_RULE_CALLBACK_URL = THEMEMAP_DOMAIN_URL + "/service/knowledgegraph/monitorRuleConfig/ReceiveMonitorRuleSyncResult";

    public static final String SCWORKER_DOMAIN_URL = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.scworker.domain.url");
    public static final String SCWORKER_EXISTACTIVEPROJECT_URL= SCWORKER_DOMAIN_URL + "/standard/scdispatcher/instance/isExistsRunning";
    public static final String SCWORKER_PROCESS_SERVICE_URL= SCWORKER_DOMAIN_URL + "/service/scdispatcher/execution/dispatch";

    /**
     * parseBoolean yields true only for "true" in any letter case. Anything else, including a
     * missing value, gives false.
     */
    public static final boolean MULTIPLEAPPENV = Boolean.parseBoolean(DWApplicationPropertiesUtils.getProperty(ConfigConstant.APPLICATION_PROPERTIES_NAME, "dap.multiple-app-env"));

    /**
     * These lookups pass an explicit default as the second argument.
     */
    public static final String IAM_APP_TOKEN = DWApplicationConfigUtils.getProperty("iamApToken", "");
    public static final String MERGED_IAM_APP_TOKEN = DWApplicationConfigUtils.getProperty("dap.merged.apps.cdme.iamApToken", "");

    /* MQ */
    public static final String DETECT_MQ_ROUTINGKEY = "routingKey.schedule.executeMonitor";
    /**
     * CdmeRabbitMQConfig uses this key with the CDC exchange and queue below. Because these are
     * constant expressions, already-compiled callers keep the old text until they are recompiled.
     */
    public static final String CDC_MQ_ROUTINGKEY = "routingKey.cdc.executeMonitor";
    public static final String DETECT_MQ_EXCHANGE = "exchange_schedule";
    public static final String CDC_MQ_EXCHANGE = "exchange_cdc";
    public static final String DETECT_MQ_QUEUE = "queue_executeMonitor";
    public static final String CDC_MQ_QUEUE = "queue_cdc";
    public static final String CDC_MQ_TOPIC = "cdc";
    public static final String CDC_MQ_GROUP = "monitor";
    public static final String CDC_MQ_FACTORY = "kafkaListenerContainerFactory";


    public static final String BMSC_CDC_MQ_TOPIC = "BM_BMSC_CDC";
    public static final String MOSC_CDC_MQ_TOPIC = "BM_MOSC_CDC";
    public static final String OPSC_CDC_MQ_TOPIC = "BM_OPSC_CDC";
    public static final String PISC_CDC_MQ_TOPIC = "BM_PISC_CDC";
    public static final String PRIVATIZATION_CDC_MQ_TOPIC = "PRIVATE_0_CDC";

    public static final String CDME_MQ_GROUP = "CDME";

    /**
     * Built from MDC_DOMAIN, which is initialized earlier in this class.
     */
    public static final String ESP_DISPATCH_URL = MDC_DOMAIN + "/restful/standard/mdc/TenantProductInfo/Get";

    public static final String CREATE_PROJECT_URL = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.createProjectUrl");

    /**
     * Unlike MULTIPLEAPPENV, this uses the overload with a "false" default for the lookup.
     */
    public static final boolean PRIVATIZATION = Boolean.parseBoolean(DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.privatization", "false"));

    /**
     * Boxed Integer; text that does not parse stops class initialization, as with the other
     * numeric settings.
     */
    public static final Integer MONITOR_PAGE_SIZE = Integer.valueOf(DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.monitorPageSize"));

    public static final String KAFKA_SERVERS = DWApplicationPropertiesUtils.getProperty(ConfigConstant.APPLICATION_PROPERTIES_NAME, "cdme.spring.kafka.bootstrap-servers");

    /**
     * Read through DWApplicationConfigUtils rather than the "application" properties source.
     */
    public static final boolean MQTT_OPEN = Boolean.parseBoolean(DWApplicationConfigUtils.getProperty("cdme.mqttOpen"));
}
