package com.drarenor.athena.kmservice.action.metadata.model;

import lombok.Data;

@Data
public class ApiDataMetadataDTO {

    private Object request;

    private Object response_success;
}
