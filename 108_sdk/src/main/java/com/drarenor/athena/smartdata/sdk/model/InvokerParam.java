/*
 * Lombok data holder for one call record, covering host, tenant, service, request body, request
 * id, status, type and source; eocId's value type is left open.
 */
package com.drarenor.athena.smartdata.sdk.model;

import java.util.Map;

import lombok.Data;

/**
 * Footprint message of one ESP call, published to RabbitMQ.
 */
@Data
public class InvokerParam {

    private String hostProd;

    private String hostVer;

    private String hostId;

    private String hostAcct;

    private String tenantId;

    private String serviceProd;

    private String serviceProdUid;

    private String serviceName;

    private String bodyJsonString;

    private Map<String, ?> eocId;

    private String reqId;

    private String status;

    private String type;

    private String source;
}
