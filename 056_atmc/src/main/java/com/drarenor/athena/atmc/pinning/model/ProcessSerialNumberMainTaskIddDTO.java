/*
 * Holds one process serial number paired with one main task id, with Lombok-generated accessors.
 */
package com.drarenor.athena.atmc.pinning.model;

import lombok.Data;

@Data
public class ProcessSerialNumberMainTaskIddDTO {
    private String processSerialNumber;
    private Long mainTaskId;
}
