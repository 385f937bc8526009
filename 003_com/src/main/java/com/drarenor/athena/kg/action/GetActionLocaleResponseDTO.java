/*
 * Same members as EspActionMetadataDTO, but request and response use the locale DTOs, whose field
 * descriptions are plain strings. Here sceneNodeType is an Object rather than a String, so its
 * value is not limited to text.
 */
package com.drarenor.athena.kg.action;

import java.util.List;
import lombok.Data;

@Data
public class GetActionLocaleResponseDTO {

    private GetActionResponseLocaleRequestDTO request;

    private String dataFlowCode;

    private GetActionResponseLocaleResponseDTO response;

    private String serviceName;

    private Object invokeType;

    private Object sceneNodeType;

    private Object actionName;

    private Object actionName_tw;

    private Object idempotency;

    private String name;

    private String actionId;
}
