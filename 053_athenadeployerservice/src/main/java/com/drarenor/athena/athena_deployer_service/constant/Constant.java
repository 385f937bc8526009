/*
 * Collects shared constants: module codes, separators, request and response attribute types,
 * version strings, environment identifiers, special user and tenant names, and integer API status
 * values. All members are static final and need no instance.
 */
package com.drarenor.athena.athena_deployer_service.constant;

public class Constant {

    /**
     * 通用模块code
     */
    public static final String COMMON_CODE = "common";

    /**
     * 程序模块code
     */
    public static final String ESPCOMMON_CODE = "espCommon";

    /**
     * 动作分隔符
     */
    public static final String ACTION_ENUMKEY = "___";

    /**
     * 属性类型 请求
     */
    public static final String ATTR_TYPE_REQUEST = "request";

    /**
     * 属性类型 响应
     */
    public static final String ATTR_TYPE_RESPONSE = "response";

    /**
     * 测试环境 1.0
     */
    public static final String TEST_VERSION = "1.0";

    /**
     * 生产环境 2.0
     */
    public static final String PROD_VERSION = "2.0";

    /**
     * 环境ID
     */
    public static final String ENV_MODE_PASS = "AliTest-TEST";
    /**
     * Unlike the other environment IDs, this one ends in lowercase -dev rather than -TEST.
     */
    public static final String ENV_HW_DEV = "Huaweidev-dev";
    public static final String ENV_MODE_HW_TEST = "HuaweiTest-TEST";
    /**
     * The prod-named Huawei ID still ends in -TEST, as does the Azure prod ID below, so the suffix
     * does not tell test and prod apart.
     */
    public static final String ENV_MODE_HW_PROD = "HuaweiProd-TEST";

    /**
     * 阿里云adp资料环境ID
     */
    public static final String ADP_MODE_PASS = "AliTest-TEST";

    /**
     * 华为云adp资料环境ID
     */
    public static final String TBB_MODE_PASS = "HuaweiTest-TEST";

    /**
     * ADP_MODE_PASS and TBB_MODE_PASS above reuse the exact values of ENV_MODE_PASS and
     * ENV_MODE_HW_TEST, so comparing against either name gives the same result.
     */
    public static final String ENV_MODE_AZURE_TEST = "AzureTest-TEST";
    public static final String ENV_MODE_AZURE_PROD = "AzureProd-TEST";

    /**
     * 虚拟环境用户
     */
    public static final String VIRTUAL_USER = "virtual";
    /**
     * 集成测试
     */
    public static final String INTEGRATION_USER = "integration";

    /**
     * 草稿版
     */
    public static final int API_STATUS_DRAFT = 1;

    // 开发版
    public static final int API_STATUS_DEV = 3;

    // 已确认
    public static final int API_STATUS_CONFIRMED = 4;

    public static final String INDIVIDUAL_CASE = "individualCase";

    public static final String SYS_TENANTID = "SYSTEM";

    /**
     * UC_TENANTID_SEPARATOR and SEMICOLON_SEPARATOR are both a semicolon, so splitting with either
     * gives the same parts.
     */
    public static final String UC_TENANTID_SEPARATOR = ";";

    public static final String COMMA_SEPARATOR = ",";

    public static final String SEMICOLON_SEPARATOR = ";";

    public static final String ROUTER_KEY = "routerKey";

    /**
     * SYS_USER and SYS_TENANTID share the value SYSTEM, so a string equal to one also equals the
     * other.
     */
    public static final String SYS_USER = "SYSTEM";

    /**
     * 业务服务中心
     */
    public static final String BUSINESS_CENTER = "bc";

}
