/*
 * Lombok @Data bean pairing an EspExecution with an EspData payload.
 */
package com.drarenor.athena.kmservice.common.esp;

import lombok.Data;

@Data
public class EspResult {
    private EspExecution execution;
    private EspData data;
}
