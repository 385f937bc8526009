/*
 * Lombok @Data holder that pairs a task code with a monitor rule code.
 */
package com.drarenor.athena.knowledgegraph.domain.task;

import lombok.Data;

@Data
public class TaskMonitorRule {
    private String taskCode;
    private String monitorRuleCode;
}
