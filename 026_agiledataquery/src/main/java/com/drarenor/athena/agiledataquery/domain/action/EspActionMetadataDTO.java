/*
 * Carries an action's metadata: its id and names, service and data-flow codes, scene node type,
 * and its request and response field metadata. Several fields are typed Object and take any value.
 */
package com.drarenor.athena.agiledataquery.domain.action;

import lombok.Data;

@Data
public class EspActionMetadataDTO {

    private String name;

    private ActionRequestMetadataDTO request;

    private Object actionName_tw;

    private Object idempotency;

    private Object actionName;

    private String dataFlowCode;

    private Object invokeType;

    private ActionResponseMetadataDTO response;

    private String serviceName;

    private String actionId;

    private String sceneNodeType;
}
