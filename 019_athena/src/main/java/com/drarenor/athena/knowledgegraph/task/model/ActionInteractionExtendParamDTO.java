/*
 * Carries optional string settings for an action interaction: activity, submit and process
 * variable names, plus new process fields and compare fields.
 */
package com.drarenor.athena.knowledgegraph.task.model;

import lombok.Data;

@Data
public class ActionInteractionExtendParamDTO {
    /**
     * 活动变数名称
     */
    private String activityVariableName;
    /**
     * 提交动作变数名称
     */
    private String submitVariableName;
    /**
     * 流程变数名称
     */
    private String processVariableName;
    /**
     * 新流程字段名
     */
    private String newProcessFields;
    /**
     * 比较字段
     */
    private String compareFields;
}
