/*
 * Query holding a task code, bk and BPM activity id.
 */
package com.drarenor.athena.atmc.backlog.domain.external;

import lombok.Data;

/**
 * QryBacklogIdDTO
 */
@Data
public class QryBacklogIdDTO {
    private String taskCode;
    private String bk;
    private String bpmActivityId;
}
