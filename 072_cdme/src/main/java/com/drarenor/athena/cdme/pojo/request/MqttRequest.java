/*
 * Input for the MQTT operations endpoints; every field is optional text.
 */
package com.drarenor.athena.cdme.pojo.request;

import lombok.Data;

/**
 * MQTT 运维: 租户、连接名 (业务来源)、主题, 以及重置时只处理的业务来源
 */
@Data
public class MqttRequest {

    private String tenantId;

    private String source;

    private String topic;

    private String businessSources;
}
