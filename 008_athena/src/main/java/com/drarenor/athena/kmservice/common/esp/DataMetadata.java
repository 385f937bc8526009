/*
 * Groups three ESP entity descriptions: the request, the success response and the failure
 * response.
 */
package com.drarenor.athena.kmservice.common.esp;

import lombok.Data;

@Data
public class DataMetadata {
    private EspEntity request;
    private EspEntity response_success;
    private EspEntity response_failed;
}
