/*
 * Holds the message keys and values used when reading MQTT and change-record messages and rule
 * parameters. CATEGORY matches the name of Category.MQTT.
 */
package com.drarenor.athena.cdme.core.constant;

public final class MqttConstant {

    /**
     * 消息类别 Mqtt.
     */
    public static final String CATEGORY = "MQTT";
    public static final String DEVICE_CLOUD = "DeviceCloud";
    public static final String MSG_TENANT_ID = "TenantID";
    /**
     * The UNI_ keys name fields of a change record; "op" is compared with UNI_OP_VAL.
     */
    public static final String UNI_OP = "op";
    public static final String UNI_AFTER = "after";
    public static final String UNI_TENANTID = "tenant_id";
    public static final String UNI_SOURCE = "source";
    public static final String UNI_DB = "db";
    public static final String UNI_TABLE = "table";
    public static final String UNI_TS_MS = "ts_ms";
    /**
     * 操作类型：新增
     */
    public static final String UNI_OP_VAL = "c";

    /**
     * The name and value keys form a pair for rule action parameters.
     */
    public static final String RULE_ACTION_PARAMS_NAME = "name";
    public static final String RULE_ID = "ruleId";
    public static final String RULE_ACTION_PARAMS_VALUE = "value";

    /**
     * The key under which filter condition items are listed.
     */
    public static final String RULE_CONVERSION_FILTER_CONDITION_ITEMS = "items";


}
