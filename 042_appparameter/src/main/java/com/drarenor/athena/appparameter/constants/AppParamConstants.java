/*
 * Holds the property keys, bean names, column keys and SQL shared by the condition, the
 * configuration and the DAO. The SQL is MySQL syntax: backtick identifiers, ON DUPLICATE KEY
 * UPDATE and VALUES().
 */
package com.drarenor.athena.appparameter.constants;

public class AppParamConstants {

    public static final String COMPONENT_SCANNER = "com.drarenor.athena.appparameter";

    /**
     * Has no trailing dot, so the condition's startsWith check accepts any key beginning with
     * these characters.
     */
    public static final String DAP_MERGED_PREFIX = "dap.merged.apps";

    public static final String APP_PARAM_ENABLED = "app.param.enabled";

    /**
     * The %s is filled with a routed data source's app id by String.format.
     */
    public static final String DAP_MERGED_ENABLED = "dap.merged.apps.%s.app.param.enabled";

    public static final String BEAN_NAME_DW_DAO = "dw-dao";

    public static final String BEAN_NAME_APP_PARAM_DAO = "appParamDao";

    public static final String BEAN_NAME_DW_PROXY_DATASOURCE = "dw-proxyDataSource";

    public static final String BEAN_NAME_DW_DATASOURCE = "dw-dataSource";

    public static final String BEAN_NAME_DW_MULTIPLE_DS = "dw-multipleAppRoutingDataSource";

    public static final String EAI_GET = "app.param.get";

    public static final String EAI_MERGE = "app.param.update";

    public static final String PARAM_ID_KEY = "param_id";

    public static final String PARAM_VAL_KEY = "param_value";

    public static final String USER_ID_KEY = "userId";

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String TABLE_APP_PARAMETER = "app_parameter";

    /**
     * DDL for the parameter table. The unique index over tenant_id, eoc_id and param_id is the key
     * that SQL_MERGE's duplicate-key clause relies on.
     */
    public static final String[] APP_PARAM_SQLS =
    {"CREATE TABLE `app_parameter`  (\n" +
        "  `id` bigint(20) NOT NULL AUTO_INCREMENT COMMENT '自增主鍵',\n" +
        "  `param_id` varchar(255) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci NOT NULL COMMENT '參數ID',\n" +
        "  `param_value` varchar(255) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci NULL DEFAULT NULL COMMENT '參數數值',\n" +
        "  `tenant_id` varchar(128) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci NOT NULL COMMENT '租戶id',\n" +
        "  `eoc_id` varchar(255) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci NOT NULL COMMENT '運營單元ID',\n" +
        "  `build_time` datetime NULL DEFAULT NULL COMMENT '建立時間',\n" +
        "  `update_time` datetime NULL DEFAULT NULL COMMENT '修改時間',\n" +
        "  `create_user_id` varchar(128) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci NULL DEFAULT NULL COMMENT '创建人账号',\n" +
        "  `update_user_id` varchar(128) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci NULL DEFAULT NULL COMMENT '修改人账号',\n" +
        "  PRIMARY KEY (`id`) USING BTREE,\n" +
        "  UNIQUE INDEX `IDX_PARAM_TENANT_EOC`(`tenant_id`, `eoc_id`, `param_id`) USING BTREE\n" +
        ") ENGINE = InnoDB AUTO_INCREMENT = 1 CHARACTER SET = utf8mb4 COLLATE = utf8mb4_general_ci COMMENT = '应用参数表';"
    };

    /**
     * Binds tenant id first, then eoc id. It returns that scope's rows newest update first.
     */
    public static final String SQL_QUERY =
            "SELECT id, param_id, param_value, tenant_id, eoc_id, build_time, \n" +
            "       update_time, create_user_id, update_user_id \n" +
            "FROM app_parameter \n" +
            "WHERE tenant_id = ? AND eoc_id = ? \n" +
            "ORDER BY update_time DESC";

    /**
     * Takes eight placeholders in the order the DAO binds them. On a duplicate tenant, eoc and
     * param id, only the value, updater and update time change, so build_time and create_user_id
     * keep the values from the first insert.
     */
    public static final String SQL_MERGE =
            "INSERT INTO app_parameter \n" +
            "       (param_id, param_value, tenant_id, eoc_id, build_time, create_user_id, update_user_id, update_time) \n" +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?) \n" +
            "ON DUPLICATE KEY UPDATE \n" +
            "       param_value = VALUES(param_value),\n" +
            "       update_user_id = VALUES(update_user_id),\n" +
            "       update_time = VALUES(update_time)";
}
