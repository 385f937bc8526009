/*
 * Tenant id, task id and two datetime strings, datetime_s and datetime_e, kept as text.
 */
package com.drarenor.athena.atmc.task.model;

import lombok.Data;

/**
 * CompletionRateParameter
 */
@Data
public class CompletionRateParameter {
    private String datetime_s;
    private String datetime_e;
    private String tenantId;
    private String taskId;
}
