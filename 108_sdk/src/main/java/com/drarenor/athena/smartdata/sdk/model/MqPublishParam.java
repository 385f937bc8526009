/*
 * Parameters for publishing one message to an exchange and queue; persistent defaults to true.
 */
package com.drarenor.athena.smartdata.sdk.model;

import lombok.Data;

@Data
public class MqPublishParam {

    private String exchangeName;

    private String exchangeType;

    private String queueName;

    private String routingKey;

    private String message;

    private Boolean persistent = true;
}
