/*
 * One path of tasks, with a follow-up task, priority, time spent, parsed states and availability;
 * paths sort by priority alone.
 */
package com.drarenor.athena.dto;

import com.drarenor.athena.domain.core.Task;
import lombok.Data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Data
public class TaskPathVo implements Comparable<TaskPathVo> {
    private List<Task> tasks = new ArrayList<>();
    @Deprecated
    private List<Task> firstTasks = new ArrayList<>();
    //处理完这条路径后的action
    private Task task;
    private Integer priority = 0;
    private Long spendTime = 0L;
    private Set<String> parsedStates = new HashSet<>();
    private boolean pathAvailable = true;

    private String tenantId;
    private String version;

    // higher priority sorts first
    @Override
    public int compareTo(TaskPathVo o) {
        // Subtracting this priority from the other's gives descending order: priorities 5 and 2
        // give 2 - 5 = -3, so the path with 5 sorts first. A null priority throws when unboxed.
        return o.getPriority() - this.getPriority();
    }
}
