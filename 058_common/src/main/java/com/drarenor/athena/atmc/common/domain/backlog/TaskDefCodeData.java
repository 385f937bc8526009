/*
 * Holds a single task definition code.
 */
package com.drarenor.athena.atmc.common.domain.backlog;

import lombok.Data;

/**
 * TaskDefCodeData
 */
@Data
public class TaskDefCodeData {
    private String taskCode;

}
