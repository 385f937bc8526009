/*
 * Holds the EOC service paths. The duty and department paths already carry pageSize=99999, so any
 * further query parameter must be joined with "&".
 */
package com.drarenor.athena.constant;

public interface EocConstant {

    /**
     * 查询员工是否有账号
     */
    String HAS_USER = "/api/eoc/v2/emp/has/user";

    /**
     * 查询职务列表-分页
     */
    String GET_DUTY = "/api/eoc/v2/duty/list?pageSize=99999";

    /**
     * 查询部门列表
     */
    String GET_DEPT = "/api/eoc/v2/dept/list?pageSize=99999";

}
