/*
 * Relative endpoint paths of the EOC service, which the API classes append to the eoc.uri base.
 */
package com.drarenor.athena.manager.eoc.sdk.meta.constants;

public interface EocApiConstant {

    String EMP_INFO = "api/eoc/v2/emp/info";
    String CORP_COMPANY = "api/eoc/v2/corp/company";
    String CORP_FACTORY = "api/eoc/v2/corp/factory";
	String QRY_BIZ_UNIT_NAME_URL = "api/eoc/v2/corp/company/factory/name";
    String DEPT_EMPS = "api/eoc/v2/dept/emps";
    String DUTY_EMPS = "api/eoc/v2/duty/emps";
    /**
     * Fixes the first page at 9999 rows, so one request returns at most 9999 employees.
     */
    String PAGE_EMP = "api/eoc/v2/emp?pageNum=1&pageSize=9999";
    /**
     * Ends at the question mark, so callers append their own query string.
     */
    String PAGE_EMP_PARAMS = "api/eoc/v2/emp?";
    /**
     * Unlike most entries, this path starts with a slash, which matters when it is joined to the
     * base.
     */
    String EMP_DIRECTOR = "/api/eoc/v2/emp/director";
    /**
     * The brace placeholders are template variables the caller must supply; pageNum is fixed at 1
     * here but is a variable in the ordered variant below.
     */
    String PAGE_EMP_SIMPLE = "api/eoc/v2/emp/simple?pageNum=1&pageSize={pageSize}&params={params}";
    String PAGE_EMP_SIMPLE_ORDER_BY = "api/eoc/v2/emp/simple?pageNum={pageNum}&pageSize={pageSize}&orderBy={orderBy}&params={params}";
    String PAGE_DEPT_CASCADE = "api/eoc/v2/dept/cascade?pageNum=1&pageSize={pageSize}";
    String PAGE_DEPT_DEPARTMENT_SID_EMPS = "api/eoc/v2/dept/{departmentSid}/emps?pageNum=1&pageSize={pageSize}";
    String PAGE_DEPT_LIST = "api/eoc/v2/dept/list?pageNum=1&pageSize={pageSize}";

    String EMP_SUBORDINATE = "api/eoc/v2/emp/subordinate";
    String EMP_ID = "/api/eoc/v2/emp/id";
    String EMP_USER_ID = "/api/eoc/v2/emp/user/id";
    String EMP_AGENT = "api/eoc/v2/emp/agent";
    String EMP_AGENT_TARGET = "api/eoc/v2/emp/agent/target";
    String EMP_MAIN_EMPS = "api/eoc/v2/dept/main/emps";
    String DEPT_DIRECTOR = "/api/eoc/v2/dept/director";
    String EMP_TENANT_USER_ID_INFO = "/api/eoc/v2/emp/tenant/user/id/info";

    String EMP_INFOS = "api/eoc/v2/emp/infos";
}
