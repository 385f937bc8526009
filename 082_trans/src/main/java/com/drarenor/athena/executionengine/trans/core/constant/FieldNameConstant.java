/*
 * Centralizes the string keys shared by this module's callers, such as tenant, user, token, ESP
 * response, mechanism query and dynamic schema keys, so each lookup uses one spelling. Every
 * member is a static constant except one helper that tests whether a path is one of the three
 * input parameter keys. The private constructor means the class is only used through its static
 * members.
 */
package com.drarenor.athena.executionengine.trans.core.constant;

public final class FieldNameConstant {
    public static final String TENANT_SID = "tenantSid";
    public static final String TENANT_ID = "tenantId";
    public static final String LOCALE = "locale";
    public static final String CAMEL_CASE_ROUTER_KEY = "routerKey";
    public static final String SOURCE = "source";
    // 租户名称
    public static final String TENANT_NAME = "tenantName";
    // 用户ID
    public static final String USER_ID = "userId";
    // 用户名称
    public static final String USER_NAME = "userName";
    // userToken
    public static final String USER_TOKEN = "token";
    // 应用认证token
    public static final String APP_TOKEN = "digi-middleware-auth-app";

    // 应用配置文件名
    public static final String APPLICATION_PROPERTIES_NAME = "application";

    public static final String SECRETKEY_KEY = "secretKey";
    public static final String IDENTITY_TYPE_KEY = "identityType";

    public static final String DATA  = "data";

    public static final String VALUE  = "value";

    // ESP response
    public static final String DW_SERVICE_RESPONSE = "response";
    public static final String DW_SERVICE_STATUS = "status";

    // ESP std_data
    public static final String ESP_STD_DATA = "std_data";
    public static final String ESP_PARAMETER = "parameter";
    public static final String ESP_EXECUTION = "execution";
    public static final String ESP_CODE = "code";

    public static final String THEMEMAP_SERVICE_SUCCESS = "success";

    /**
     * Has the same value as DATA, so the two constants compare equal and either one matches a
     * "data" key.
     */
    public static final String THEMEMAP_SERVICE_DATA = "data";

    /**
     * These three values are the only paths that isValidInputParamPath accepts.
     */
    public static final String INPUT_PARAM_PARAS = "paras";
    public static final String INPUT_PARAM_PARAM = "param";
    public static final String INPUT_PARAM_SYSPARAM = "sysParam";

    public static final String VARIABLE_IDS = "variableIds";

    public static final String VARIABLE_SERVICE_NAME = "Mechanism";

    public static final String VARIABLE_METHOD_NAME = "getVariable";

    public static final String LICENSEKEY_SERVICE_NAME = "app";

    public static final String LICENSEKEY_METHOD_NAME = "getLicenseKey";

    public static final String SECURITY_TOKEN = "security-token";

    public static final String TRANS_SORT_LINENUMBER = "lineNumber";

    public static final String MECHANISM_QUERY_DATA = "queryData";
    public static final String MECHANISM_QUERY_DATA_VARIABLE_NAME = "variableName";
    public static final String MECHANISM_QUERY_DATA_EOC_MAP = "eocMap";
    public static final String MECHANISM_QUERY_DATA_EOC_LEVEL = "eocLevel";

  public static final String DYNAMIC_SCHEMA_DEFINE = "dynamic_schema_definition";
  public static final String DYNAMIC_SCHEMA_DIMENSIONS = "dimensions";

  public static final String DYNAMIC_SCHEMA_FILTER = "filter";
  public static final String DYNAMIC_SCHEMA_MEASURES = "measures";

  public static final String DYNAMIC_SCHEMA_CONTENT_TYPE = "contentType";

  public static final String DYNAMIC_SCHEMA_FIELD = "field";
  public static final String DYNAMIC_SCHEMA_CALCULATE = "calculate";
  public static final String DYNAMIC_SCHEMA_SHOWFIELDSMAPPING = "showFieldsMapping";


  public static final String DYNAMIC_SCHEMA_COMPUTELIST = "computeList";
  public static final String DYNAMIC_SCHEMA_CONTENT = "content";


  /**
   * Private so that no instance can be created; all members are static.
   */
  private FieldNameConstant(){}

    /**
     * Calls equals on each constant with the argument, so a null argument returns false instead of
     * throwing. Matching is exact and case-sensitive: "param" and "sysParam" return true, while
     * "Param" or "params" return false.
     */
    public static final boolean isValidInputParamPath(final String inputParamPath) {
        if (INPUT_PARAM_PARAM.equals(inputParamPath) || INPUT_PARAM_PARAS.equals(inputParamPath) || INPUT_PARAM_SYSPARAM.equals(inputParamPath)) {
            return true;
        }
        return false;
    }


}
