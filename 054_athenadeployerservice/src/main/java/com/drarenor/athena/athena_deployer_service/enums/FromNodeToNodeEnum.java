/*
 * Each constant names a start label and the end labels linked from it; for example, RELATED_OBJECT
 * maps RelatedObject to Activity, Task, Action and Tag.
 */
package com.drarenor.athena.athena_deployer_service.enums;

import java.util.Arrays;
import java.util.List;

import lombok.Getter;

/**
 * 按模块发布时要一起带上的图关系：起点标签 fromNode 到终点标签 toNode
 */
@Getter
public enum FromNodeToNodeEnum {

    ACTION("Action", "Action", "DataEntity", "Tag"),
    DATA_ENTITY("DataEntity", "Action", "Task", "Activity"),
    MONITOR("MonitorRule", "Action", "Activity", "Tag"),
    RELATED_OBJECT("RelatedObject", "Activity", "Task", "Action", "Tag"),
    SOLVE_PLAN("SolvePlan", "Task", "Activity"),
    TAG("Tag", "Activity", "Task", "Action", "RelatedObject");

    private final String fromNode;

    private final List<String> toNode;

    /**
     * Varargs keep each declaration on one line; Arrays.asList gives a fixed-size list, so callers
     * cannot add or remove end labels.
     */
    FromNodeToNodeEnum(String fromNode, String... toNode) {
        this.fromNode = fromNode;
        this.toNode = Arrays.asList(toNode);
    }
}
