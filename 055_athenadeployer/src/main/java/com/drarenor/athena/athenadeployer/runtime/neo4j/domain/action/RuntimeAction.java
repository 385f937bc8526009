/*
 * Maps a stored action onto a Spring Data Neo4j node labelled Action_bak, with Lombok generating
 * accessors, equals, hashCode and toString. Plain fields hold the service call, expression and
 * flow settings. Relationship fields link the action to the field and entity nodes it requires or
 * creates, and to its action configuration. Field and entity targets share the same Requires and
 * Creates relationship types and are told apart by the target class.
 */
package com.drarenor.athena.athenadeployer.runtime.neo4j.domain.action;

import com.drarenor.athena.athenadeployer.runtime.neo4j.domain.DomainEntity;

import java.util.List;
import java.util.Map;

import lombok.Data;

import org.springframework.data.neo4j.core.schema.Node;
import org.springframework.data.neo4j.core.schema.Relationship;

@Node("Action_bak")
@Data
public class RuntimeAction extends DomainEntity {


    private String productName;

    /**
     * 实体/业务动作的名称
     */
    private String name;

    /**
     * 实体/业务动作的显示名称
     */
    private String title;

    private String actionId;
    /**
     * 实体动作的Service名称
     */
    private String serviceName;

    /**
     * 实体动作的serviceVersion
     */
    private String serviceVersion;


    /**
     * 实体动作的action名称
     */
    private String actionName;

    /**
     * 动作描述
     */
    private String desc;


    /**
     * 动作的URL
     */
    private String url;

    /**
     * 动作的请求方式
     */
    private String method;

    /**
     * 动作输出的实体模型类别
     */
    private String response_object;

    /**
     * 动作的查询条件
     */
    private String request_parameters;


    /**
     * 复杂的动作定义(如果用策略的修改,表达式的定义)
     */
    private String expression;

    /**
     * 动作的模式
     * 实体动作,出口动作,复杂计算动作
     */
    private String target;

    /**
     * 动作执行的结果模式
     */
    private String type;

    /**
     * 执行此动作需要的字段列表
     */
    @Relationship(type = "Requires")
    private List<RuntimeDataField> requires;

    /**
     * 执行此动作后产生的字段列表
     */
    @Relationship(type = "Creates")
    private List<RuntimeDataField> createsField;

    /**
     * 执行此动作依赖的实体列表
     */
    @Relationship(type = "Requires")
    private List<RuntimeDataEntity> requiresEntity;

    /**
     * 执行此动作产生的实体列表
     */
    @Relationship(type = "Creates")
    private List<RuntimeDataEntity> createsEntity;

    /**
     * 动作的执行顺序
     */
    @Deprecated
    private Integer emergency = 50;

    /**
     * 复杂的计算动作的输出
     */
    private String variableName;

    private String ruleId;

    /**
     * 是否是流程
     */
    private Boolean isServiceComposition;

    private String taskId;

    private String processId;


    /**
     * 分配方式
     */
    private String allocateType;
    /**
     * 动作执行顺序
     * <p>
     * 仅用于动作集合
     */
    private String seq;

    /**
     * 业务动作依赖的参数集合
     */
    private List<RuntimeActionParam> actionParams;

    private List<RuntimeAction> attachActions;

    /**
     * This is a boxed Boolean, so null means unset and must be checked before unboxing; the same
     * holds for isServiceComposition, dispatchBPM and terminateProcess.
     */
    private Boolean defaultAction;

    /**
     * This is a single related node rather than a list, so at most one configuration is attached
     * through ACTIONCONFIG.
     */
    @Relationship(type = "ACTIONCONFIG")
    private RuntimeAbstractionEntity actionConfig;

    private Boolean dispatchBPM;

    private Boolean terminateProcess;

    /**
     * Unlike the deprecated emergency field, which defaults to 50, order has no initial value and
     * stays null until it is set.
     */
    private Integer order;

    private Map<String, Object> extendParas;

    private String sourceIdKey;

    /**
     * 派工器ID
     */
    private String serviceComposerId;

}
