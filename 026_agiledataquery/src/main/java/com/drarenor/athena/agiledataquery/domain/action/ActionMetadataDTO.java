/*
 * Pairs an action's id and name with its request and response field metadata.
 */
package com.drarenor.athena.agiledataquery.domain.action;

import lombok.Data;

@Data
public class ActionMetadataDTO {

    private ActionRequestMetadataDTO request;

    private ActionResponseMetadataDTO response;

    private String actionId;

    private String name;
}
