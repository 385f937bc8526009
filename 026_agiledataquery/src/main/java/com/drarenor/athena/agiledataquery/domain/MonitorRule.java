/*
 * Holds one monitor rule's settings as a mutable bean; Lombok's @Data generates getters, setters,
 * equals, hashCode and toString over these private fields, so other code reads and fills the rule
 * through those accessors.
 */
package com.drarenor.athena.agiledataquery.domain;

import com.drarenor.athena.agiledataquery.domain.action.Action;
import com.drarenor.athena.agiledataquery.domain.monitorRule.DynamicParam;
import lombok.Data;

import java.util.List;

/**
 * 监控规则
 */
@Data
public class MonitorRule extends CodedEntity {

    private List<String> inclusionTenant;
    private String pluginId;
    private String name;
    private String entity;
    private List<Action> actions;
    private String returnFields;
    private String standardPollingRule;
    private String type;
    private String category;
    private String dynamicConditionFields;
    private String actionType;
    private String actionCommonId;
    private String pollingInterval;
    /**
     * Starts as false rather than null; because it is a Boolean wrapper, Lombok names its
     * accessors getIsContinue and setIsContinue.
     */
    private Boolean isContinue = false;
    private String monitorActionId;
    private String dynamicParams;
    private String description;
    private Integer executable;
    private String periodEnable;
    private String backtrackDate;
    private Boolean executeOnStartup;
    private Boolean autoRun;
    private Boolean backtrackDateEqualsStartTime;
    /**
     * Primitive, so it defaults to false and can never be null, unlike the Boolean flags around
     * it; Lombok names its getter isDataCheck.
     */
    private boolean dataCheck;
    private Integer chillInterval;
    private List<DynamicParam> staticParams;
    private String dynamicParamsDto;
    private String productName;
    private String nameSpace;
    private String scene;
    private String actionParamDefine;
    private String mqttTopic;
    private String mqttSource;
    private Boolean isDesignerSet = true; // 用于判断该触发规则设定是否已经进入过创建流程
}
