/*
 * Holds shared string keys: the tenant id field name, the JSONPath root prefix, a Redis key name,
 * a version key and an alarm webhook address.
 */
package com.drarenor.athena.kmservice.common;

public class Constants {
    public static final String TENANT_ID = "tenantId";
    public static final String ROOT = "$.";

    public static final String REDIS_KNOWLEDGE_GRAPH = "knowledgegraph";

    public static final String TENANT_OPERATION_UNIT_VERSION = "version";

    public static final String JA_ALARM_URI = "https://qyapi.weixin.qq.com/cgi-bin/webhook/send?key=YOUR_WEBHOOK_KEY";
}
