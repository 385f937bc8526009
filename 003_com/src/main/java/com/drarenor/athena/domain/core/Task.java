/*
 * Task definition layered on TenantObject, adding flow, timing, assignment, skip, tagging and
 * display settings; equals and hashCode also cover every inherited field. Several settings are
 * typed Object, so their JSON shape is not fixed here and readers must check types before casting.
 */
package com.drarenor.athena.domain.core;

import com.drarenor.athena.domain.common.TenantObject;
import com.drarenor.athena.domain.core.flow.FlowGraph;
import com.drarenor.athena.domain.customBizTask.CustGroupSkipCondition;
import com.drarenor.athena.domain.definition.AssignConfig;
import com.drarenor.athena.domain.definition.AtmcData;
import com.drarenor.athena.domain.definition.features.DataTagging;
import com.drarenor.athena.domain.definition.times.ExpectedDuration;
import com.drarenor.athena.domain.definition.times.TimeDefinition;
import java.util.List;
import java.util.Map;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class Task extends TenantObject {

    private Object feeInfo;

    private List<CustGroupSkipCondition> customSkipConditions;

    private Boolean customGroupSkip;

    private String flowCode;

    private Object inputData;

    private Object customCanSkip;

    /**
     * from and to are plain string lists rather than references to other Task objects.
     */
    private List<String> from;

    private String group;

    private String projectCode;

    /**
     * Due date as a TimeDefinition: an Integer value, its datatype string and an isBusiness flag.
     */
    private TimeDefinition dueDate;

    private Object processId;

    private String executeType;

    private String type;

    /**
     * Embedded FlowGraph, itself a full TenantObject, holding this task's node and link lists.
     */
    private FlowGraph flow;

    private List<String> to;

    private List<String> startApproveActivity;

    private String pattern;

    private List<DataTagging> dataFeatures;

    private String category;

    private Integer score;

    private String pageCode;

    private AssignConfig assignConfig;

    private Boolean needScheduledTaskDetail;

    private List<AtmcData> atmcDatas;

    private Object customSkip;

    private List<StateMap> stateMaps;

    private Boolean merge;

    private String startApproveActivityName;

    private Boolean milestone;

    private ExpectedDuration expectedDuration;

    private Object features;

    private String activityId;

    private Map<String, Object> tenantCardTitleDefinition;
}
