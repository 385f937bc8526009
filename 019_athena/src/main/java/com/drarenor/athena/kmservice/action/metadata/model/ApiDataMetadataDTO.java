/*
 * Pairs an API's request message with its success response message.
 */
package com.drarenor.athena.kmservice.action.metadata.model;

import lombok.Data;

@Data
public class ApiDataMetadataDTO {

    private ApiDataMessageDTO request;

    private ApiDataMessageDTO response_success;
}
