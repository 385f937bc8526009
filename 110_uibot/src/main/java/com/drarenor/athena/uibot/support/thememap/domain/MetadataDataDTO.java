/*
 * Pairs an action id and a service name with their request and response metadata.
 */
package com.drarenor.athena.uibot.support.thememap.domain;

import lombok.Data;

@Data
public class MetadataDataDTO {
    private String actionId;
    private MetadataRequestDTO request;
    private MetadataResponseDTO response;
    private String serviceName;
}
