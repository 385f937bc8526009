/*
 * Lombok data holder naming a closed BPM activity by business key, serial number and activity id.
 */
package com.drarenor.athena.atmc.bpm.domain;

import lombok.Data;

/**
 * BpmActivityClosedDTO
 */
@Data
public class BpmActivityClosedDTO {
    private String businessKey;
    private String processSerialNumber;
    private String activityId;
}
