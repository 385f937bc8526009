/*
 * Describes one callable action as a plain data object: the service, URL and method to call, its
 * expression and target, the fields and entities it requires and creates, nested attached actions,
 * and assorted flags and settings. Its business code for the tenant base type is the action id.
 */
package com.drarenor.athena.agiledataquery.domain.action;

import com.drarenor.athena.agiledataquery.domain.ActionParam;
import com.drarenor.athena.agiledataquery.domain.common.TenantObject;
import com.drarenor.athena.agiledataquery.domain.definition.actions.DataEntity;
import com.drarenor.athena.agiledataquery.domain.definition.actions.DataField;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for the fields declared here.
 */
@Data
public class Action extends TenantObject {
    private String productName;
    private String title;
    private String actionId;
    private String serviceName;
    private String serviceVersion;
    private String actionName;
    private String desc;
    private String url;
    private String method;
    private String response_object;
    private String request_parameters;
    private String expression;
    private String target;
    private String type;

    private List<DataField> requires;
    private List<DataField> createsField;
    private List<DataEntity> requiresEntity;
    private List<DataEntity> createsEntity;
    @Deprecated
    private Integer emergency = 50;

    private String variableName;
    private String ruleId;
    private Boolean isServiceComposition ;
    private String taskId;
    private String processId;
    private String allocateType;
    private String seq;
    private List<ActionParam> actionParams;
    /**
     * Holds further Action objects, so actions can nest into a tree of any depth.
     */
    private List<Action> attachActions;
    private Boolean defaultAction;
    private Boolean dispatchBPM;
    private Boolean terminateProcess;
    private Integer order;
    private Map<String, Object> extendParas;
    private String invokeType;
    private String actionName_tw;//actionName_繁体字
    private String nameSpace;
    private String sourceIdKey;
    private Boolean idempotency;
    private String querySchema;
    private String microTrans;
    private String sceneNodeType;
    private String spName;
    private  String dataFlowCode;
    private Object apiMeta;
    private Object fixSetting;
    private String parentMetricCode;
    private String quoteMetricCode;
    private String productLine;
    private String bizParamMeta;
    private String actionMode;
    private Object aggregation;



    /**
     * Uses actionId as the business code, so this returns null until actionId is set.
     */
    @Override
    public String entityBizCode() {
        return actionId;
    }
}
