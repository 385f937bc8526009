/*
 * Holds one monitor rule's configuration as a MongoDB document in the "monitorRule" collection,
 * carrying the tenant fields inherited from TenantObject. Lombok's @Data generates the accessors,
 * equals, hashCode and toString. The class has no logic of its own, so its fields are read and
 * written by whatever code loads, saves or serializes it.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule;

import com.drarenor.athena.agiledataquery.domain.action.Action;
import com.drarenor.athena.agiledataquery.domain.common.TenantObject;
import com.drarenor.athena.agiledataquery.domain.definition.DynamicCondition;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 监听规则配置
 */
@Data
@Document(collection = "monitorRule")
public class MonitorRule extends TenantObject {

    private String actionType;
    private String actionCommonId;
    private String triggerAction;
    private String entity;
    private String returnFields;
    private String category;

    private StandardPollingRule standardPollingRule;

    private String type;


    /**
     * Pins the JSON key to "isContinue"; when the input omits it, the initializer leaves it false
     * rather than null.
     */
    @JsonProperty("isContinue")
    private Boolean isContinue = false;


    private DynamicCondition dynamicCondition;

    private List<MonitorRuleProduct> product;
    private List<DynamicParam> dynamicParams;
    private List<DynamicParam> staticParams;
    private String monitorActionId;

    /**
     * Starts as true, so it stays enabled unless the input explicitly sets it to false.
     */
    @JsonProperty("isPollingIds")
    private Boolean isPollingIds = true;

    private String dynamicConditionFields;


    private Boolean isMigrate;
    private Boolean executeOnStartup;
    private Boolean autoRun;

    /**
     * Also starts as true, unlike the other Boolean flags, which stay null when absent.
     */
    private Boolean isDesignerSet = true;

    private String dynamicParamsDto;

    private List<String> inclusionTenant;

    private List<Action> actions;

    private String pollingInterval;

    private Integer executable;
    private String periodEnable;

    private String backtrackDate;
    private Boolean backtrackDateEqualsStartTime;

    /**
     * Being a primitive, it reads false rather than null when absent, and Lombok names its getter
     * isDataCheck().
     */
    private boolean dataCheck;
    private Integer chillInterval;

    private String productName;

    private String nameSpace;

    private String scene;

    private String actionParamDefine;
    private String mqttTopic;
    private String mqttSource;
}
