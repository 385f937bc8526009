/*
 * Carries the basic settings of one activity within a task: its ids, names, version, approval
 * flags, field open-window settings and a free-form config map, with Lombok generating the
 * accessors.
 */
package com.drarenor.athena.agiledataquery.domain.activity;

import com.drarenor.athena.agiledataquery.domain.definition.FieldOpenWindowSetting;
import com.drarenor.athena.agiledataquery.domain.definition.OpenWindowDefinition;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 动作
 */

@Data
public class ActivityBaseInfoVO {
    private String taskId;
    /**
     * Defaults to false, so a new object disallows sub levels until it is set.
     */
    private Boolean allowSubLevel = false;
    /**
     * Defaults to true, but as a Boolean wrapper a setter can still make it null.
     */
    private Boolean needEnableApprove = true;
    private Integer sequence;

    //记录子階核准
    private List<Map<Object, Object>> subApprove;

    /**
     * Holds a List despite its name; the keyed definitions are in the next field.
     */
    private List<FieldOpenWindowSetting> fieldOpenWindowMap;
    private Map<String, OpenWindowDefinition> fieldOpenWindowDefinitions;
    /**
     * Typed as Object, so readers must cast it.
     */
    private Object fieldMappings;
    private String taskName;
    private String activityId;
    private String activityName;
    private String startApproveActivityName;
    private String approvePlanDesc;
    private String activityVersion;
    private Map<String,Object> config;
    private Boolean manualAble;
    private String mainLineTaskId;
    private String authorityPrefix;

}
