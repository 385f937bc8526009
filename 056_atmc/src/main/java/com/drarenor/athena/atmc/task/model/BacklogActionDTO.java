/*
 * Pairs a backlog id with an action id string.
 */
package com.drarenor.athena.atmc.task.model;

import lombok.Data;

/**
 * BacklogActionDTO
 */
@Data
public class BacklogActionDTO {
    private Long backlogId;
    private String actionId;
}
