/*
 * Groups shared authorization string constants: policy effects, an action wildcard, policy
 * template placeholders, resource types, authorization kinds and a database type.
 */
package com.drarenor.athena.auth.metadata.constants;

/**
 * description: 授权相关模式的字段统一
 */
public class AuthConstant {

    /**
     * These values match the allow/deny effect field of AuthorityPolicy.
     */
    public class Effect {
        // 允许
        public static final String ALLOW = "allow";
        // 拒绝
        public static final String DENY = "deny";
    }

    /**
     * ALL begins with a colon, so it is a suffix to append after some prefix rather than a
     * complete action.
     */
    public class Action {
        //所有操作权限
        public static final String ALL = ":*";
    }

    /**
     * Placeholders use the ${...} form; ASSIGN_ID holds the literal ${code}.
     */
    public class PolicyTemplateVar {
        // 租户变量
        public static final String TENANT_ID = "${tenantId}";
        //应用变量
        public static final String APP_ID = "${appId}";
        //赋权变量
        public static final String ASSIGN_ID = "${code}";
    }

    public class ResourceType {
        // 应用资源类型
        public static final String APPLICATION = "application";
        // 赋权资源类型
        public static final String ASSIGNMENT = "assignment";
        // 租户资源类型
        public static final String TENANT = "tenant";
        // 结果资源类型
        public static final String RESULT = "result";
        // 整合资源类型
        public static final String INTEGRATION = "integration";
        // 数据标准资源类型
        public static final String DATA_STANDARD = "dataStandard";
        // 发布资源类型
        public static final String PUBLISH = "publish";
    }

    public class AuthType {
        // 数据权限
        public static final String DATA_AUTH = "dataAuth";

        // 功能权限
        public static final String FUNC_AUTH = "funcAuth";
    }

    public class DBType {
        //mongo
        public static final String MONGO = "MONGO";
    }

}
