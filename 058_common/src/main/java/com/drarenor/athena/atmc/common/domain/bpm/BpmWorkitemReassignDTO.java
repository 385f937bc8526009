/*
 * Holds one reassignment of a workitem from an old assignee to a new one; BpmStepWorkitemDTO keeps
 * a list of these in its reassign field.
 */
package com.drarenor.athena.atmc.common.domain.bpm;

import lombok.Data;

import java.time.LocalDateTime;

@Data
public class BpmWorkitemReassignDTO {

    private String reassignOID;
    private String oldAssigneeId;
    private String newAssigneeId;
    private String comment;
    private LocalDateTime createdTime;
}
