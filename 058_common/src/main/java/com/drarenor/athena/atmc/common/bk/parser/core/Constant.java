/*
 * Groups string constants into nested final classes by area: general keys and task states,
 * metadata field names, JSON field names under Esp, and message-queue exchange, routing key and
 * queue names. Every nested class holds only static fields, and Constant, Common and Metadata hide
 * their constructors so they cannot be instantiated.
 */
package com.drarenor.athena.atmc.common.bk.parser.core;

public class Constant {

    private Constant() {

    }

    public static final class Common {

        /**
         * mq中publish和subscribe的路由键
         */
        public static final String ROUTER_KEY = "routerKey";

        /**
         * 程序使用的token
         */
        public static final String TOKEN = "token";

        /**
         * 任务状态为运行中
         */
        public static final String TASK_STATE_RUN = "run";

        /**
         * 任务状态暂停中
         */
        public static final String TASK_STATE_SUSPEND = "suspend";

        /**
         * 任务结果为初始化
         */
        public static final String TASK_RESULT_INIT = "init";

        /**
         * 任务结果为diff
         */
        public static final String TASK_RESULT_DIFF = "diff";

        /**
         * Key names for JSON lookups; PROCESS_VAR has the same value, processVar, as
         * TaskEvent.PROCESS_VAR.
         */
        public static final String INDEX_VALUE_KEY = "indexJsonPathVal";

        public static final String VALUE_KEY = "value";

        public static final String EMPTY_STRING = "emptyString";

        public static final String PROCESS_VAR = "processVar";

        private Common() {
        }
    }

    /**
     * Snake_case metadata field names such as entity_name and bk, plus the two data type values
     * object and string.
     */
    public static final class Metadata {

        public static final String ENTITY_NAME = "entity_name";
        public static final String SOURCE = "source";
        public static final String BK = "bk";
        public static final String DATA_TYPE = "data_type";
        public static final String DATA_NAME = "data_name";
        public static final String IS_ARRAY = "is_array";
        public static final String BK_NAME = "bk_name";
        public static final String FIELD = "field";
        public static final String CONDITION = "condition";
        public static final String TYPE = "type";
        public static final String OBJECT_DATATYPE = "object";
        public static final String STRING_DATATYPE = "string";

        private Metadata() {
        }

    }

    /**
     * Snake_case JSON field names grouped under Esp, from std_data and parameter down to rule and
     * tenant identifiers; unlike Common and Metadata, this class has no private constructor.
     */
    public static final class Esp {

        public static final String STD_DATA = "std_data";

        public static final String PARAMETER = "parameter";

        public static final String RESPONSE_OBJECTS = "response_objects";

        public static final String CHANGE_OBJECTS = "change_objects";

        public static final String EXECUTION = "execution";

        public static final String CODE = "code";

        public static final String DESCRIPTION = "description";

        public static final String ENTERPRISE_NO = "enterprise_no";

        public static final String SITE_NO = "site_no";

        public static final String CALL_ID = "call_id";

        public static final String VERSION = "version";

        public static final String RULES = "rules";

        public static final String RULE_ID = "rule_id";

        public static final String PROD_NAME = "prod_name";

        public static final String TENANT_ID = "tenant_id";
    }

    /**
     * Exchange, routing key and queue names for two channels, one for API messages and one for
     * tasks; like Esp, this class has no private constructor.
     */
    public static final class MQ {

        /**
         * 监听的交换机名称
         */
        public static final String API_EXCHANGE = "DC_API_EXCHANGE";

        /**
         * Routing key paired with API_EXCHANGE; its value differs from DC_ROUTER_KEY, which is
         * used for tasks.
         */
        public static final String API_ROUTER_KEY = "DC_API_KEY";

        /**
         * 监听的队列名称
         */
        public static final String API_QUEUE = "DC_API_QUEUE";

        /**
         * 任务的交换机名称
         */
        public static final String TASK_EXCHANGE = "DC_TASK_EXCHANGE";

        public static final String TASK_ROUTER_KEY = "DC_ROUTER_KEY";

        /**
         * 监听的队列名称
         */
        public static final String TASK_QUEUE = "DC_TASK_QUEUE";
    }

}
