/*
 * Lombok holder carrying a single value, the adminSuccessor for a team.
 */
package com.drarenor.athena.atmc.calendar.model;

import lombok.Data;

/**
 * AdminSuccessorDTO
 */
@Data
public class AdminSuccessorDTO {
    private String adminSuccessor;
}
