/*
 * Pairs a main task id with the time that main task was closed.
 */
package com.drarenor.athena.atmc.history.model;

import lombok.Data;

import java.time.LocalDateTime;

/**
 * OldTaskClosedDTO
 */
@Data
public class OldTaskClosedDTO {
    private Long mainTaskId;
    private LocalDateTime mainTaskClosedTime;
}
