/*
 * Holds the service addresses, keys, flags and message-queue names that other code reads as static
 * fields, each computed once when the class is first initialized. Most values come from the
 * "application" properties through DWApplicationPropertiesUtils, a few from
 * DWApplicationConfigUtils, and many URLs are built by appending a fixed or configured path to a
 * base domain field declared earlier. Static fields initialize top to bottom, so each base field
 * must stay above the URLs concatenated from it. If a numeric property cannot be parsed,
 * initialization throws and no constant of the class can be read.
 */
package com.drarenor.athena.cdme.core.constant;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.common.DWApplicationPropertiesUtils;

/**
 * 配置常量类
 */
public final class ConfigConstant {
    /**
     * The private constructor together with the final class keeps this a holder of static values
     * only; it is never instantiated.
     */
    private ConfigConstant() {
    }

    /**
     * This is the base name passed to every DWApplicationPropertiesUtils lookup below; lookups
     * through DWApplicationConfigUtils, such as iamUrl, iamApToken and cdme.mqttOpen, do not use
     * it.
     */
    public static final String APPLICATION_PROPERTIES_NAME = "application";

    /**
     * ThemeMap服务域名地址
     */
    public static final String THEMEMAP_DOMAIN_URL = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.themeMap.domain.url");
    /**
     * ThemeMap查询监控规则地址
     */
    public static final String THEMEMAP_MONITORRULE_URL = THEMEMAP_DOMAIN_URL + "/service/knowledgegraph/MonitorRule/query";
    /**
     * ThemeMap到期规则地址
     */
    public static final String THEMEMAP_EXPIRE_RULE_URL = THEMEMAP_DOMAIN_URL + DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.themeMap.expire.rule");
    /**
     * ThemeMapLicenseKey MD5 key
     */
    public static final String THEMEMAP_LICENSEKEY_MD5_KEY = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.themeMap.licenseKey.md5.key");
    /**
     * ThemeMapLicenseKey 请求来源
     */
    public static final String THEMEMAP_LICENSEKEY_REQUEST_FROM = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.themeMap.licenseKey.request.from");

    /**
     * 监控信息偏移时间配置
     */
    public static final Long MONITOR_OFFSET_TIME = Long.valueOf(DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.monitorOffsetTime"));
    /**
     * Read from the property ending in md5.interference; as a static final it is fixed at class
     * initialization, so later changes to the property are not seen until the class is loaded
     * again.
     */
    public static final String REDIS_MD5_KEY = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.redis.md5.interference");

    /**
     * Kept separate from REDIS_MD5_KEY and read from its own property, so the two values can
     * differ.
     */
    public static final String MONITOR_INFO_MD5_KEY = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.monitor.info.md5.interference");

    /**
     * esp服务
     */
    public static final String ESP_DOMAIN = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.esp.sdk.esp.domain");
    /**
     * mdc地址配置
     */
    public static final String MDC_DOMAIN = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.esp.sdk.mdc.domain");
    /**
     * tm地址配置
     */
    public static final String TM_DOMAIN = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.esp.sdk.tm.domain");
    /**
     * eoc地址配置
     */
    public static final String EOC_DOMAIN = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.esp.sdk.eoc.domain");
    /**
     * 监控规则设置redis的间隔时间
     */
    public static final int MONITOR_SET_REDIS_INTERVAL_TIME = Integer.parseInt(DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.intervalTime"));

    /**
     * Iam 查询租户信息 URL
     */
    public static final String IAM_TENANT_SIMPLE_URL = DWApplicationConfigUtils.getProperty("iamUrl") + DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.iamUserSimpleUrl");
    /**
     * iam user login url
     */
    public static final String IAM_USERLOGINURL = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.iamUserLoginUrl");
    /**
     * iam user token analyze url
     */
    public static final String IAM_USER_TOKEN_ANALYZE_URL = DWApplicationConfigUtils.getProperty("iamUrl") + DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.iamUserTokenAnalyzeUrl");
    /**
     * iam integration url
     */
    public static final String IAM_INTEGRATION_URL = DWApplicationConfigUtils.getProperty("iamUrl") + DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.iamIntegration");
    /**
     * themAP 上传 licenseKey
     */
    public static final String POST_THEMEMAP_LICENSEKEY_URL = THEMEMAP_DOMAIN_URL + DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.postThememapLicenseKeyUrl");
    /**
     * smartdata URL
     */
    public static final String SMARTDATA_URL = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.smartdataUrl");
    /**
     * 【D】execution engine server 服务域名地址
     */
    public static final String EXECUTE_DOMAIN_URL = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.executionEngine.domain.url");

    /**
     * 【D】execution engine server send msg 调用地址
     */
    public static final String POST_EXECUTE_URL = EXECUTE_DOMAIN_URL + DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.postExecuteUrl");

    /**
     * 【D】Schedule manager 服务域名地址
     */
    public static final String SCHEDULE_DOMAIN_URL = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.scheduleManager.domain.url");

    /**
     * 【D】Schedule manager send msg 调用地址
     */
    public static final String POST_SCHEDULE_URL = SCHEDULE_DOMAIN_URL + DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.postScheduleUrl");

    /**
     * 【D】smartdata 数据足迹去重查询 url
     */
    public static final String DATA_FOOT_PRINT_EXISTS_BK_URL = SMARTDATA_URL + "/standard/DataFootprint/v1/task/deduplication";
    /**
     * 【D】CDME url
     */
    public static final String CDME_DOMAIN_URL = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.domain.url");
    /**
     * 【D】CDME 路由投递 url
     */
    public static final String POST_ROUTER_URL = CDME_DOMAIN_URL + "/standard/cdme/route/deliver";
    /**
     * 【D】themAP actionMetaData 查询 url
     */
    public static final String THEMEMAP_ACTIONMETADATA_URL = THEMEMAP_DOMAIN_URL + "/service/knowledgegraph/Action/QueryActionInfo";
    /**
     * 【D】themAP 接收监控规则同步结果 URL
     */
    public static final String THEMEMAP_SYNC_RULE_CALLBACK_URL = THEMEMAP_DOMAIN_URL + "/service/knowledgegraph/monitorRuleConfig/ReceiveMonitorRuleSyncResult";
    /**
     * 【D】SCWorker 通讯域名
     */
    public static final String SCWORKER_DOMAIN_URL = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.scworker.domain.url");
    /**
     * 【D】调用 SCWorker 询问某项目是否存在或运行中
     */
    public static final String SCWORKER_EXISTACTIVEPROJECT_URL = SCWORKER_DOMAIN_URL + "/standard/scdispatcher/instance/isExistsRunning";
    /**
     * 【D】调用 SCWorker 分派执行
     */
    public static final String SCWORKER_PROCESS_SERVICE_URL = SCWORKER_DOMAIN_URL + "/service/scdispatcher/execution/dispatch";

    /**
     * 是否多应用环境
     */
    public static final boolean MULTIPLEAPPENV = Boolean.parseBoolean(DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "dap.multiple-app-env"));
    /**
     * The two-argument lookup falls back to the given default when the key is absent, unlike the
     * one-argument lookups used for iamUrl.
     */
    public static final String IAM_APP_TOKEN = DWApplicationConfigUtils.getProperty("iamApToken", "");
    /**
     * The key is assembled from the merged appId; for appId "A" it reads
     * "dap.merged.apps.A.iamApToken". The inner appId lookup has no default, so if it resolves to
     * null, Java string concatenation puts the text "null" into the key.
     */
    public static final String MERGED_IAM_APP_TOKEN = DWApplicationConfigUtils.getProperty("dap.merged.apps." + DWApplicationConfigUtils.getProperty("cdme.merged.appId") + ".iamApToken", "");
    /**
     * The queue names from here down are fixed literals, not properties. Detect and CDC each get a
     * parallel routing key, exchange and queue triple, so a change to one triple leaves the other
     * intact.
     */
    public static final String DETECT_MQ_ROUTINGKEY = "routingKey.schedule.executeMonitor";
    public static final String CDC_MQ_ROUTINGKEY = "routingKey.cdc.executeMonitor";
    public static final String DETECT_MQ_EXCHANGE = "exchange_schedule";
    public static final String CDC_MQ_EXCHANGE = "exchange_cdc";
    public static final String DETECT_MQ_QUEUE = "queue_executeMonitor";
    public static final String CDC_MQ_QUEUE = "queue_cdc";
    /**
     * Topic, consumer group and listener container factory bean name used together for the generic
     * CDC consumer.
     */
    public static final String CDC_MQ_TOPIC = "cdc";
    public static final String CDC_MQ_GROUP = "monitor";
    public static final String CDC_MQ_FACTORY = "kafkaListenerContainerFactory";
    /**
     * Per-source CDC topics share the "_CDC" suffix; PRIVATIZATION_CDC_MQ_TOPIC follows the same
     * pattern with its own prefix.
     */
    public static final String BMSC_CDC_MQ_TOPIC = "BM_BMSC_CDC";
    public static final String MOSC_CDC_MQ_TOPIC = "BM_MOSC_CDC";
    public static final String OPSC_CDC_MQ_TOPIC = "BM_OPSC_CDC";
    public static final String PISC_CDC_MQ_TOPIC = "BM_PISC_CDC";
    public static final String PRIVATIZATION_CDC_MQ_TOPIC = "PRIVATE_0_CDC";
    /**
     * A consumer group name separate from CDC_MQ_GROUP.
     */
    public static final String CDME_MQ_GROUP = "CDME";
    /**
     * 打开mqtt的开关
     */
    public static final boolean MQTT_OPEN = Boolean.parseBoolean(DWApplicationConfigUtils.getProperty("cdme.mqttOpen"));
    /**
     * 向mdc查询tenant信息
     */
    public static final String ESP_DISPATCH_URL = MDC_DOMAIN + "/restful/standard/mdc/TenantProductInfo/Get";
    /**
     * Unlike most URL fields, this one is taken whole from the property with no domain prefix
     * added.
     */
    public static final String CREATE_PROJECT_URL = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.createProjectUrl");
    /**
     * The three-argument lookup supplies "false" when the key is missing, and Boolean.parseBoolean
     * yields true only for "true" in any letter case, so any other text also gives false.
     */
    public static final boolean PRIVATIZATION = Boolean.parseBoolean(DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.privatization", "false"));
    /**
     * Integer.valueOf boxes the parsed page size; text that is not a whole number throws
     * NumberFormatException during class initialization.
     */
    public static final Integer MONITOR_PAGE_SIZE = Integer.valueOf(DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.monitorPageSize"));
    /**
     * Read as a single string as the property holds it; nothing here splits it into separate
     * servers.
     */
    public static final String KAFKA_SERVERS = DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, "cdme.spring.kafka.bootstrap-servers");
}
