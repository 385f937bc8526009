package com.drarenor.athena.kg.action;

import lombok.Data;

@Data
public class ActionMetadataDTO {

    private ActionRequestMetadataDTO request;

    private ActionResponseMetadataDTO response;

    private String actionId;

    private String name;
}
