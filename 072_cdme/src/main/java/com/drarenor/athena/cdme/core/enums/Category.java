/*
 * Lists the two categories a subscribed message can belong to.
 */
package com.drarenor.athena.cdme.core.enums;

/**
 * 订阅消息的类别
 */
public enum Category {
    /**
     * CDC监控
     */
    CDC,
    /**
     * MQTT监控
     */
    MQTT,
    ;
}
