/*
 * Holds the definition of one tenant-scoped action as a graph entity: its service endpoint,
 * request and response metadata, process placement, and the data fields and entities it needs or
 * produces. Lombok generates the accessors, and entityBizCode exposes actionId as the business
 * key.
 */
package com.drarenor.athena.kg.action;

import com.drarenor.athena.domain.common.TenantObject;
import com.drarenor.athena.domain.definition.actions.ActionParam;
import com.drarenor.athena.domain.definition.actions.DataEntity;
import com.drarenor.athena.domain.definition.actions.DataField;

import java.util.List;
import java.util.Map;

import lombok.Data;
import org.neo4j.ogm.annotation.Relationship;

@Data
public class Action extends TenantObject {
    /**
     * 产品名称
     */
    private String productName;
    /**
     * 标题
     */
    private String title;

    /**
     * action id
     */
    private String actionId;
    /**
     * 服务
     */
    private String serviceName;
    /**
     * 服务版本
     */
    private String serviceVersion;
    /**
     * action 名称
     */
    private String actionName;
    /**
     * 功能描述
     */
    private String desc;
    /**
     * 调用地址
     */
    private String url;
    private String method;

    /**
     * 返回值
     */
    private String response_object;
    /**
     * request 参数
     */
    private String request_parameters;
    private String expression;
    private String target;
    private String type;
    /**
     * Requirement edges to DataField nodes. requiresEntity uses the same relationship type, so the
     * two lists differ only by the class of the target node.
     */
    @Relationship(type = "Requires")
    private List<DataField> requires;
    /**
     * Creation edges to DataField nodes. createsEntity uses the same type for entity targets.
     */
    @Relationship(type = "Creates")
    private List<DataField> createsField;


    @Relationship(type = "Requires")
    private List<DataEntity> requiresEntity;
    @Relationship(type = "Creates")
    private List<DataEntity> createsEntity;


    /**
     * Starts at 50 unless a setter replaces it.
     */
    @Deprecated
    private Integer emergency = 50;
    /**
     * 变量名
     */
    private String variableName;
    private String ruleId;

    /**
     * 是否是服务编排
     */
    private Boolean isServiceComposition;


    private String taskId;

    /**
     * 流程
     */
    private String processId;
    /**
     * 分配方式
     */
    private String allocateType;
    /**
     * 流程内执行顺序
     */
    private String seq;

    private List<ActionParam> actionParams;

    /*
     * 挂载在Action上
     * */
    private List<Action> attachActions;
    /*
     * default action
     * */
    private Boolean defaultAction;


    private Boolean dispatchBPM;

    /**
     * 中断流程
     */
    private Boolean terminateProcess;


    private Integer order;

    /**
     * Open-ended extra settings keyed by name. Values are untyped objects, so readers must cast
     * them.
     */
    private Map<String, Object> extendParas;

    private String invokeType;

    private String actionName_tw;


    /**
     * 命名空间
     */
    private String nameSpace;

    /*
     * 通一异动源头key
     * * */
    private String sourceIdKey;

    /*
     * 传递前端时用于幂等判断
     * * */
    private Boolean idempotency;

    private String querySchema;

    //所属微交易 id
    private String microTrans;

    /**
     * 场景节点标记
     */
    private String sceneNodeType;

    /**
     * 数据流 spName
     */
    private String spName;

    /**
     * 数据流code
     */
    private String dataFlowCode;

    private Object apiMeta;

    private Object fixSetting;

    /**
     * 父指标编码
     */
    private String parentMetricCode;

    /**
     * 引用指标编码
     */
    private String quoteMetricCode;

    /**
     * 产品线
     */
    private String productLine;

    /**
     * bizParam元数据
     */
    private String bizParamMeta;

    /**
     * 交易模式
     */
    private String actionMode;

    /**
     * 聚合op
     */
    private Object aggregation;

    private String locale;

    /**
     * 异步等待完成
     */
    private Boolean asyncComplete;

    /**
     * serviceComposition 所属服务编排 id
     */
    private String serviceComposerId;

    /**
     * 拆分传递
     */
    private Boolean split;

    private String relativeUrl;

    //异动请求用
    private String dataEventId;
    private String subject;

    /**
     * Primitive flag that starts as false, while isServiceComposition above starts as null. Lombok
     * names this one's getter isServiceComposition() and the other's getIsServiceComposition(), so
     * the two never collide.
     */
    private boolean serviceComposition;

    /**
     * 是否异步请求
     */
    private Boolean async;

    /**
     * Returns actionId as the tenant object's business code, so the code stays null until actionId
     * has been set.
     */
    @Override
    public String entityBizCode() {
        return this.actionId;
    }
}
