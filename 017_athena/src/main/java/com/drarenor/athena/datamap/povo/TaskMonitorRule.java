/*
 * Binds one task code to one monitor rule code as a single pair.
 */
package com.drarenor.athena.datamap.povo;

import lombok.Data;

/**
 *  任务与监控规则绑定
 */
@Data
public class TaskMonitorRule {
    private String taskCode;                 // 任务编码

    private String monitorRuleCode;          // 监控规则编码
}
