/*
 * Gathers the string constants the SDK uses: datasource kinds, endpoint paths, lookup keys for
 * per-region addresses, names of map entries and request parameters, HTTP header names, and
 * fragments joined into parameter names. Every member is a compile-time constant, so its value is
 * copied into the code that reads it. Changing a value therefore means recompiling those callers,
 * not only this class.
 */
package com.drarenor.athena.smartdata.sdk.constant;

/**
 * @description: 业务常量类
 */
public final class BusinessConstant {
    /**
     * 数据源类别
     */
    public static final String DATASOURCE_TYPE_BMD = "bmd";

    /**
     * BMD取数链接
     */
    public static final String BMD_MODEL_DATA_QUERY = "/restful/service/dataModel/semantic/modelDataQuery";

    /**
     * BMD - nacos url
     */
    public static final String BMD_CN_TEST_URL = "digiBMD.cn.test.url"; // 测试环境
    /**
     * Each region key is a dotted name, not an address. The six BMD keys here and the six DCP keys
     * below cover the same regions as the six codes in RegionConstant.
     */
    public static final String BMD_CN_PROD_URL = "digiBMD.cn.prod.url"; //运营环境
    public static final String BMD_TW_TEST_URL = "digiBMD.tw.test.url"; // 台湾测试环境
    public static final String BMD_TW_PROD_URL = "digiBMD.tw.prod.url"; //台湾运营环境
    public static final String BMD_PAAS_URL = "digiBMD.paas.url"; //Paas测试环境
    public static final String BMD_HUZHOU_URL = "digiBMD.huzhou.url"; //湖州测试环境

    /**
     * 转译返回ddl
     */
    public static final String DCP_RETURN_DDL = "/api/ddl/parse/and/return";

    /**
     * 转译返回count
     */
    public static final String DCP_RETURN_COUNT = "/api/ddl/parse/return/count";

    /**
     * 执行并返回ddl
     */
    public static final String DCP_EXECUTE_RETURN_DDL = "/api/ddl/execute/and/return";

    /**
     * 数据源类别
     */
    public static final String DATASOURCE_TYPE_DCP = "dcp";

    /**
     * DCP - nacos url
     */
    public static final String DCP_CN_TEST_URL = "digiDCP.cn.test.url"; // 测试环境
    public static final String DCP_CN_PROD_URL = "digiDCP.cn.prod.url"; //运营环境
    public static final String DCP_TW_TEST_URL = "digiDCP.tw.test.url"; // 台湾测试环境
    public static final String DCP_TW_PROD_URL = "digiDCP.tw.prod.url"; //台湾运营环境
    public static final String DCP_PAAS_URL = "digiDCP.paas.url"; //Paas测试环境
    public static final String DCP_HUZHOU_URL = "digiDCP.huzhou.url"; //湖州测试环境

    /**
     *eocMap
     */
    public static final String EOC_MAPS = "eocMaps";
    /**
     * These two keys are snake_case, while most keys in this class are camelCase. EOC_MAPS
     * ("eocMaps") and EOC_MAP ("eocMap") differ by one letter and are separate keys.
     */
    public static final String EOC_COMPANY_ID = "eoc_company_id";
    public static final String EOC_SITE_ID = "eoc_site_id";
    /**
     *分析方式
     */
    public static final String ANALYZETYPE_SNAPSHOT = "snapshot";
    /**
     * The two analysis modes are matched as exact lowercase strings.
     */
    public static final String ANALYZETYPE_INSTANT = "instant";

    /**
     *场景what类型
     */
    public static final String SCENE_WHAT_TYPE_PERIOD = "periodExpress";
    /**
     * SCENE_WHEN_TYPE_CURRENTTIME below holds "currentTime", the same value as
     * RecastConstant.RUNTIMEINFO_INFOTYPE_CURRENTTIME. An equals test therefore cannot tell the
     * two apart.
     */
    public static final String SCENE_WHAT_TYPE_REALTIME = "realTimeQuery";

    /**
     *场景when类型
     */
    public static final String SCENE_WHEN_TYPE_CURRENTTIME = "currentTime";

    /**
     *取数返回结构
     */
    public static final String DATA = "data";
    public static final String DETAIL = "detail";
    public static final String META = "meta";
    /**
     * SNAPSHOTID_PREFIX is a plain leading fragment. For example, SNAPSHOTID_PREFIX + "42" gives
     * "ADE_Snapshot42", with no separator added.
     */
    public static final String SNAPSHOTID_PREFIX = "ADE_Snapshot";

    /**
     *重算返回数据结构
     */
    public static final String RESPONSE = "response";

    /**
     *重算/快照参数
     */
    public static final String ACTION_ID = "actionId";
    /**
     * RECASTS and RECAST are distinct keys: the plural and singular forms are not interchangeable.
     */
    public static final String RECASTS = "recasts";
    public static final String RECAST = "recast";
    public static final String MEASURE = "measure";
    public static final String EXISTING_ACTION_PARAMS = "existingActionParams";
    public static final String EXISTING_SYS_PARAMS = "existingSysParams";
    public static final String ACTION_METADATAS = "actionMetadatas";

    /**
     *header常量
     */
    public static final String DIGI_PROXY_TOKEN = "digi-proxy-token";
    /**
     * The header names are lowercase and hyphenated. HTTP treats header names case-insensitively,
     * but lookups in a plain Java map do not.
     */
    public static final String DIGI_MIDDLEWARE_AUTH_USER = "digi-middleware-auth-user";
    public static final String DIGI_MIDDLEWARE_AUTH_APP = "digi-middleware-auth-app";


    /**
     *业务参数名
     */
    public static final String NAME = "name";
    public static final String CODE = "code";
    public static final String ACTION_IDS = "actionIds";
    public static final String FIELDS = "fields";
    public static final String STATISTICS = "statistics";
    /**
     * Sort directions are lowercase, so "DESC".equals(ORDER_DESC) is false.
     */
    public static final String ORDER_DESC = "desc";
    public static final String ORDER_ASC = "asc";
    public static final String TYPE = "type";
    public static final String RETAIN = "retain";
    /**
     * PERCENT and THOUSAND start with a capital so they read as suffixes; for example, "amount" +
     * PERCENT gives "amountPercent". They differ from the lowercase RecastConstant.PERCENT_TYPE_*
     * values, so keep the two sets apart.
     */
    public static final String PERCENT = "Percent"; // 拼接参数名用
    public static final String THOUSAND = "Thousand"; // 拼接参数名用
    /**
     * Joining with "#" turns "a" and "b" into "a#b". If a part already contains '#', splitting the
     * result on CONJUNCTION returns more pieces than were joined.
     */
    public static final String CONJUNCTION = "#"; // 连接符


    /**
     *用户
     */
    public static final String LOGIN_USER_NAME = "loginUserName";
    public static final String USER = "user";

    /**
     *重算参数常量集合
     */
    public static final String SNAPSHOT_ID = "snapshotId";
    /**
     * IS_MOCK is a key name. Any flag stored under it is a separate value, not this string.
     */
    public static final String IS_MOCK = "isMock";
    public static final String QUERY_SCHEMA = "querySchema";
    public static final String SCRUM_DATA_DEFINE = "scrumDataDefine";
    public static final String INCREMENTAL_PATCH = "incrementalPatch";

    /**
     * 参数名
     */
    public static final String SYS_PARAM = "sysParam";
    public static final String PARAM = "param";
    /**
     * PARAM and PARAMS differ only by the trailing s and name separate entries.
     */
    public static final String PARAMS = "params";
    public static final String EOC_MAP = "eocMap";

    /**
     *分页
     */
    public static final String PAGE = "page";
    public static final String PAGE_SIZE = "pageSize";
    /**
     * PAGE_NO and PAGE_NUM are two different keys for a page index. Reading one never finds a
     * value stored under the other.
     */
    public static final String PAGE_NO = "pageNo";
    public static final String PAGE_NUM = "pageNum";
    public static final String TOTAL = "total";

    /**
     * These three keys fall outside the grouped sections above, but they are ordinary parameter
     * names like the rest.
     */
    public static final String ROLE_ID = "roleId";
    public static final String FUNCTION = "function";
    public static final String LIST = "list";

    /**
     * The private constructor, together with final, keeps this holder of static constants from
     * being instantiated or subclassed.
     */
    private BusinessConstant() {
    }
}
