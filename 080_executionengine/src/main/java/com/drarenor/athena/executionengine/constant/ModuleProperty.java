/*
 * Central holder of the execution engine's settings. Most values are read once from the
 * application properties through DWApplicationPropertiesUtils, a few are literals, and each
 * endpoint constant joins a configured domain with a fixed path. Several constants, such as the
 * user-info, rule and license-key URLs, end in a query parameter name followed by =, so callers
 * append the value. The static block at the end pairs four configured module names with their
 * domains in a lookup map.
 */
package com.drarenor.athena.executionengine.constant;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.common.DWApplicationPropertiesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * All fields are static and set once, in textual order, when the class is first used. If a lookup
 * or parse fails, such as Integer.valueOf on a missing or non-numeric value (it throws
 * NumberFormatException for null too), initialisation ends in ExceptionInInitializerError and the
 * class cannot be used afterwards.
 */
public final class ModuleProperty {

    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private ModuleProperty(){}
    //用户登录认证用
    public static final String IAM_USERLOGINURL = DWApplicationPropertiesUtils.getProperty("application","iamUserLoginUrl");

    //用户信息
    public static final String IAM_USERINFO_URL = "/api/iam/v2/user/current?withEmp=";

    //应用系统认证授权的 secretKey
    public static final String APP_TOKEN_VALUE = DWApplicationPropertiesUtils.getProperty("application","iamApToken");

    //多应用合并部署时使用合并应用的 secretKey
    public static final boolean MULTIPLEAPPENV = Boolean.parseBoolean(DWApplicationPropertiesUtils.getProperty("application", "dap.multiple-app-env"));

    /**
     * Unlike its neighbours, this token comes from DWApplicationConfigUtils, with a default passed
     * as the second argument. The flag above uses Boolean.parseBoolean, which yields true only for
     * the text true in any letter case and false for anything else, including a missing value.
     */
    public static final String MERGED_IAM_APP_TOKEN = DWApplicationConfigUtils.getProperty("dap.merged.apps.ExecutionEngine.iamApToken", "");

    //identityType
    public static final String IAM_IDENTITYTYPE = "secretKey";

    //currentModule
    public static final String CURRENT_MODULE_NAME = "ExecutionEngine";
    //esp
    public static final String ESP_AP_ID = "ExecutionEngine";
    //ESP hostAcct
    public static final String ESP_HOSTACCT = "athena";

    //httpClient configs
    //最大连接数
    public static final int HTTP_MAXTOTAL = Integer.valueOf(DWApplicationPropertiesUtils.getProperty("application","httpClientMaxTotal"));
    //每个路由最大的连接数
    public static final int HTTP_MAXPERROUTE = Integer.valueOf(DWApplicationPropertiesUtils.getProperty("application","httpClientMaxPerRoute"));
    //从连接池中获取可用连接的等待时间
    public static final int HTTP_REQUEST_TIMEOUT = Integer.valueOf(DWApplicationPropertiesUtils.getProperty("application","httpClientRequestTimeOutMilliSecond"));
    //建立与服务器的连接的最长时间
    public static final int HTTP_CONNECT_TIMEOUT = Integer.valueOf(DWApplicationPropertiesUtils.getProperty("application","httpClientConnectTimeOutMilliSecond"));
    //获取远程服务器响应数据的最长时间
    public static final int HTTP_SOCKE_TTIMEOUT = Integer.valueOf(DWApplicationPropertiesUtils.getProperty("application","httpClientSocketTimeOutMilliSecond"));

    //详细执行日志输出数量
    public static final int METRICS_NUM = Integer.valueOf(DWApplicationPropertiesUtils.getProperty("application","metricsNum"));
    //详细执行日志大小
    public static final int METRICS_DATA_SIZE = Integer.valueOf(DWApplicationPropertiesUtils.getProperty("application","metricsDataSize"));

    //themeMap configs
    public static final String THEMEMAP_DOMAIN_URL = DWApplicationPropertiesUtils.getProperty("application","themeMap.domain.url");

    //AGILE_DATA_ECHO config
    public static final String AGILE_DATA_ECHO_DOMAIN = DWApplicationPropertiesUtils.getProperty("application", "agileDataEcho.domain.url");

    //eoc configs
    public static final String EOC_DOMAIN_URL = DWApplicationPropertiesUtils.getProperty("application","eoc.domain.url");

    //athena configs
    public static final String ATHENA_DOMAIN_URL = DWApplicationPropertiesUtils.getProperty("application","athena.domain.url");

    //活动节点详细信息
    public static final String THEMEMAP_ACTION_MECHANISM_NEW = THEMEMAP_DOMAIN_URL + "/service/knowledgegraph/Mechanism/queryVariable";

    //事件异常异常提交
    public static final String AGILE_DATA_ECHO_URL = AGILE_DATA_ECHO_DOMAIN + "/api/ai/agile/echo/exception/submit";

    //调用ThemeMap活动节点处理逻辑
    public static final String THEMEMAP_ACTION_QUERYEXECUTIONPATH = THEMEMAP_DOMAIN_URL + "/service/knowledgegraph/Action/queryExecutionPath";

    //查询性能报表接口
    public static final String THEMEMAP_ACTION_METRICQUERYSCHEMA = THEMEMAP_DOMAIN_URL + "/service/knowledgegraph/metric/metricQuerySchema";

    //查询主题判定值接口
    public static final String THEMEMAP_ACTION_QUERYSMARTDATAVARIABLE = THEMEMAP_DOMAIN_URL + "/service/knowledgegraph/Mechanism/querySmartDataVariable";

    //调用ThemeMap规则接口信息
    public static final String THEMEMAP_ACTION_RULE = THEMEMAP_DOMAIN_URL + "/service/knowledgegraph/Action/ActionRule?ruleId=";

    //启动流程
    public final static String BPM_DOMAIN_URL = DWApplicationPropertiesUtils.getProperty("application", "bpm.domain.url");
    /**
     * Derived URLs rely on the domain field above them already being set, which holds because
     * static fields initialise top to bottom. If a domain lookup returns null, concatenation gives
     * a string starting with null rather than failing.
     */
    public final static String BPM_START_PROCESS = BPM_DOMAIN_URL + "/standard/bpm_cloud/v1/process-engine/process-instances/invoke-process";

    //bmd通用接口的地址
    public final static String BMD_GENERAL_URL = DWApplicationPropertiesUtils.getProperty("application", "bmd.domain.url");
    public final static String BMD_GENERAL_API_URL = BMD_GENERAL_URL + "/restful/service/dataModel/semantic/modelDataQuery";

    //dcp通用接口的地址
    public final static String DCP_GENERAL_URL = DWApplicationPropertiesUtils.getProperty("application", "dcp.domain.url");
    public final static String DCP_GENERAL_API_URL = DCP_GENERAL_URL + "/api/ddl/parse/and/return";

    //themeMap
    public final static String THEMEMAP_AP_NAME = DWApplicationPropertiesUtils.getProperty("application", "themeMap.ap.name");
    /**
     * The four module names read here become the keys of MODULE_DOMAIN_MAP, each paired with its
     * matching domain URL.
     */
    public final static String THEMEMAP_MODULE_NAME = DWApplicationPropertiesUtils.getProperty("application", "themeMap.moduleName");

    public final static String TASKENGINE_MODULE_NAME = DWApplicationPropertiesUtils.getProperty("application", "taskEngine.moduleName");

    public final static String PTM_MODULE_NAME = DWApplicationPropertiesUtils.getProperty("application", "ptm.moduleName");

    public final static String AUDC_MODULE_NAME = DWApplicationPropertiesUtils.getProperty("application", "audc.moduleName");

    //查询licenseKey的md5Key
    public final static String THEMEMAP_LICENSEKEY_MD5_KEY = DWApplicationPropertiesUtils.getProperty("application", "themeMap.licenseKey.md5.key");
    //查询licenseKey的请求来源
    public final static String THEMEMAP_LICENSEKEY_REQUEST_FROM = DWApplicationPropertiesUtils.getProperty("application", "themeMap.licenseKey.request.from");
    //通用响应正常状态码 200
    public final static int RESPONSE_SUCCESS_STATUS = 200;

    /**
     * DCP results are judged against 0, not the 200 used above.
     */
    public final static int DCP_RESPONSE_SUCCESS_STATUS = 0;

    //查询licenseKey的url
    public final static String THEMEMAP_APP_LICENSEKEY = THEMEMAP_DOMAIN_URL +
            "/service/knowledgegraph/app/licenseKey?tenantId=";

    //查询各模块的上下文地址
    public final static String AUDC_DOMAIN_URL = DWApplicationPropertiesUtils.getProperty("application", "audc.domain.url");

    public final static String TASKENGINE_DOMAIN_URL = DWApplicationPropertiesUtils.getProperty("application", "taskEngine.domain.url");

    public final static String PTM_DOMAIN_URL = DWApplicationPropertiesUtils.getProperty("application", "ptm.domain.url");

    public final static String TASKENGINE_SERVICE_URL = TASKENGINE_DOMAIN_URL + "/standard/taskengine/v1/projects/create-project-instance";

    public final static String SERVICE_COMPOSER_DOMAIN = DWApplicationPropertiesUtils.getProperty("application", "serviceComposer.domain.url");
    public final static String SERVICE_COMPOSER_URL = SERVICE_COMPOSER_DOMAIN + "/service/scdispatcher/execution/dispatch";

    public final static String EE_COMPOSER_DOMAIN = DWApplicationPropertiesUtils.getProperty("application", "ee.domain.url");
    /**
     * The path segment ExecutionEngine equals CURRENT_MODULE_NAME, while the host part comes from
     * the separate ee.domain.url property.
     */
    public final static String EE_URL = EE_COMPOSER_DOMAIN + "/restful/service/ExecutionEngine/execute";

    /**
     * Maps a module name to its domain URL. It is a plain HashMap that stays public and mutable
     * after the static block fills it. Because it is keyed by configured names, two modules set to
     * the same name collide and the later put wins: if audc and ptm both used name X, get(X) would
     * return PTM_DOMAIN_URL. A null name becomes the null key, which HashMap accepts.
     */
    public final static Map<String,String> MODULE_DOMAIN_MAP = new HashMap<>();

    static {
        // The block must stay below every field it reads. The puts run in this order, which
        // decides which entry survives a name collision.
        MODULE_DOMAIN_MAP.put(THEMEMAP_MODULE_NAME, THEMEMAP_DOMAIN_URL);
        MODULE_DOMAIN_MAP.put(TASKENGINE_MODULE_NAME, TASKENGINE_DOMAIN_URL);
        MODULE_DOMAIN_MAP.put(AUDC_MODULE_NAME, AUDC_DOMAIN_URL);
        MODULE_DOMAIN_MAP.put(PTM_MODULE_NAME, PTM_DOMAIN_URL);
    }

}
