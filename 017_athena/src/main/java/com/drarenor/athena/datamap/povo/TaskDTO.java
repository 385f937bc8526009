/*
 * Carries an untyped task object with its group-action flag and related monitor rule strings.
 */
package com.drarenor.athena.datamap.povo;

import lombok.Data;

import java.util.List;

@Data
public class TaskDTO {
    private Object task;            // 任务本身
    private boolean hasDataGroupAction;     // 是否有绑定分组动作
    private List<String> relatedMonitorRules;     // 对应任务关联的监控规则
}
