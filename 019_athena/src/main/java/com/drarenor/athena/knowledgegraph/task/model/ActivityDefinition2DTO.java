/*
 * Holds the settings of one activity definition as a plain mutable data holder with no logic of
 * its own.
 */
package com.drarenor.athena.knowledgegraph.task.model;

import com.drarenor.athena.kg.activity.ActivityApprove;
import com.drarenor.athena.kg.activity.ExpectedDurationDTO;
import com.drarenor.athena.kg.activity.Message;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field below.
 */
@Data
public class ActivityDefinition2DTO {
    private String activityId;

    private Object activityName;

    /**
     * Primitive int, so an unset value reads as 0, unlike the nullable Integer and Boolean fields.
     */
    private int sequence;

    private int emergency;

    private ExpectedDurationDTO expectedDuration;

    private ActivityExecuteTypeEnum executeType;

    private ActivityPatternEnum pattern;

    private String category;

    private Boolean milestone;

    private Boolean showFlow;

    /**
     * Typed as Object, so callers must inspect or cast the held value.
     */
    private Object dataSources;

    private Object dataFilters;

    private Object dataProcessors;

    private Object pages;

    private Integer approveType;

    private Integer groupDispatchType;

    private List<String> startApproveActivity;

    private String startApproveActivityName;

    private List<ActivityApprove> approves;

    private List<Message> messages;

    private Object attachment;

    private Map<String, Object> activityParameter;
}
