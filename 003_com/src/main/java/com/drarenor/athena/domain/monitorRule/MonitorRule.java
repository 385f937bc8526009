/*
 * Defines a monitoring rule record stored as MongoDB documents, holding action identifiers,
 * polling and dynamic-condition settings, parameter lists, linked actions, simulation and
 * data-check options, and MQTT topic and source as plain fields.
 */
package com.drarenor.athena.domain.monitorRule;

import com.drarenor.athena.kg.monitorRule.DynamicParam;
import com.drarenor.athena.domain.common.TenantObject;
import com.drarenor.athena.kg.action.Action;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

import org.neo4j.ogm.annotation.Relationship;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "monitorRule")
@Data
public class MonitorRule extends TenantObject {
    private String actionType;//监控動作類型
    private String actionCommonId;
    private String triggerAction;
    private String entity;
    private String returnFields;
    private String category;
    private StandardPollingRule standardPollingRule;
    private String type;
    /**
     * Pins the JSON key to isContinue; the field starts as false when the key is absent.
     */
    @JsonProperty(value = "isContinue")
    private Boolean isContinue=false;
    private DynamicCondition dynamicCondition;
    private List<MonitorRuleProduct> product;
    private List<DynamicParam> dynamicParams;
    private List<DynamicParam> staticParams;
    private String monitorActionId;
    /**
     * Pins the key to isPollingIds, which starts as true.
     */
    @JsonProperty(value = "isPollingIds")
    private Boolean isPollingIds=true;
    private String dynamicConditionFields;
    private Boolean isMigrate;
    private Boolean executeOnStartup;
    private Boolean autoRun;
    private Boolean isDesignerSet=true;//是否為設計器新增保存。
    private String dynamicParamsDto;//監控參數動態遍歷dto
    private List<String> inclusionTenant;//租戶列表
    /**
     * Neo4j OGM maps this list as Triggers relationships to Action entities.
     */
    @Relationship(type = "Triggers")
    private List<Action> actions;//監控裡關聯的動作
    private String pollingInterval;

    private Integer executable;  // 模拟单据
    private String periodEnable;  // 模拟单据
    private String backtrackDate;  // 模拟单据
    private Boolean backtrackDateEqualsStartTime;  // 模拟单据

    /**
     * Primitive, so it defaults to false and Lombok exposes it as isDataCheck.
     */
    private boolean dataCheck;  // 数据检查
    private Integer chillInterval;  // 数据检查

    private String productName;
    private String nameSpace;
    private String scene;
    private String actionParamDefine;  // 监控动作参数定义 json

    private String mqttTopic;
    private String mqttSource;
}
