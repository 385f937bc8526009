/*
 * Shared string keys for model-driven tables: primary-key and system column names, table-type
 * values, index prefixes and name suffixes.
 */
package com.drarenor.athena.constant.modelDriven;

public class ModelDrivenConstant {

    public final static String MODEL_COMMENT = "comment";

    //主键字段名
    public final static String MODEL_PK_FIELD = "id";
    //子表后缀
    public final static String MODEL_CHILD_TABLE_SUFFIX = "_d";
    /**
     * With MODEL_CHILD_TABLE_SUFFIX above, these form a child table's name and comment as
     * suffixes, so a table order would give order_d.
     */
    public final static String MODEL_CHILD_TABLE_COMMENT_SUFFIX = "子表";
    // 统计
    public final static String MODEL_COUNT = "count";
    // 对应lowcode_entity_info的table_type
    public final static String MODEL_MAIN_TABLE = "mainTable";
    /**
     * Together with MODEL_MAIN_TABLE these are table_type values, and all is a third value beside
     * the two table types.
     */
    public final static String MODEL_CHILD_TABLE = "childTable";
    public final static String MODEL_ALL_TABLE = "all";
    //lowcode_entity_info表的 actionId字段
    public final static String MODEL_ACTIONID = "actionId";
    //lowcode_entity_info表的 serviceName字段
    public final static String MODEL_SERVICENAME = "serviceName";
    // 唯一索引前缀
    public final static String UNIQUE = "unique";
    // 普通索引前缀
    public final static String INDEX = "index";
    // 审核状态
    public final static String MANAGE_STATUS = "manage_status";
    /**
     * MANAGE_STATUS above is the same column that DefaultViewEnum filters with N, Y or V.
     */
    public final static String COMPLETE_STATE = "complete_state";
    public final static String TENANTSID = "tenantsid";
    public final static String CHILD_DATASOURCE_SUFFIX = "_detail";

    public final static String MULTI_MODEL_CHILD_TABLE_SUFFIX_A = "a_d";
    public final static String MULTI_MODEL_CHILD_TABLE_SUFFIX_B = "b_d";

    public final static String PRODUCT_REQUEST = "product_request";
    public final static String PRODUCT_RESPONSE = "product_response";

    /**
     * The owner columns pair an id with a name, for the department and for the employee.
     */
    public final static String OWNER_DEPT_ID = "owner_dept_id";

    public final static String OWNER_DEPT_NAME = "owner_dept_name";

    public final static String OWNER_EMP_ID = "owner_emp_id";

    public final static String OWNER_EMP_NAME = "owner_emp_name";
}
