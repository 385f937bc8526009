/*
 * Builds MQTT subscription topics; for example zone z1, db d1, tenant t1 and table tb give
 * z1/d1/t1/+/+/tb, where each + matches one level.
 */
package com.drarenor.athena.cdme.core.util;

public final class MqttUtil {

    private MqttUtil() {
    }

    /**
     * 订阅主题: 区域/业务来源/租户sid/+/+/业务主题 (第一段为区域, 从第六段起为业务主题)
     */
    public static String getTopicByDbname(String tenantSid, String tableName, String dbName, String zone) {
        return zone + "/" + dbName + "/" + tenantSid + "/+/+/" + tableName;
    }
}
