/*
 * Groups the request, success-response and failure-response EspEntity values; Lombok @Data
 * generates the accessors.
 */
package com.drarenor.athena.kmservice.common.esp;

import lombok.Data;

@Data
public class DataMetadata {
    private EspEntity request;
    private EspEntity response_success;
    private EspEntity response_failed;
}
