/*
 * Holds one API action or flow-node description as a mutable bag of fields: the action identity,
 * the service endpoint and HTTP method, the node-specific settings whose meaning varies by node
 * type, nested and flattened request and response field metadata, application context and
 * per-language descriptions. Lombok generates the accessors, toString and equality. The primitive
 * isServiceComposition is pinned to the JSON name "isServiceComposition" for both fastjson and
 * Jackson, since the is-prefixed getter would otherwise map to "serviceComposition". emergency
 * starts at 50 and isServiceComposition at false, while split and asyncComplete stay null until
 * set.
 */
package com.drarenor.athena.apimgmt.dto.action;

import com.alibaba.fastjson.annotation.JSONField;
import com.drarenor.athena.apimgmt.dto.MultiLanguageDTO;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality and hash codes are built from every field, including the nested lists and the lang map,
 * so two instances are equal only when all values match. Changing any field while an instance is a
 * key in a hash-based set or map changes its hash code and can make it unfindable there.
 */
@Setter
@Getter
@ToString
@EqualsAndHashCode
public class CommonActionVo {

    /**
     * ActionId
     */
    private String actionId;

    /**
     * API名称
     */
    private String actionName;

    /**
     * 流程节点类型
     */
    private String type;

    /**
     * 节点标签
     */
    private String label;

    /**
     * 节点标签名称
     */
    private String labelName;

    /**
     * 服务名称
     */
    private String serviceName;

    /**
     * 服务版本号
     */
    private String serviceVersion;

    /**
     * URL
     */
    private String url;

    /**
     * 相对路径
     */
    private String relativeUrl;

    /**
     * HTTP请求方法
     */
    private String method;

    /**
     * 分配类型
     */
    private String allocateType;

    /**
     * 调用类型
     */
    private String invokeType;

    /**
     * 表达式
     */
    private String expression;

    /**
     * 流程目标.对于脚本节点,表达式规则;对于FLOW网关节点，判断值;对于事件网关节点，消息;对于审批节点，审批类型；对于数据事件节点，对外数据接口标识
     */
    private String target;

    /**
     * 数据事件节点网关Id
     */
    private String dataEventId;

    /**
     * 拆分对象
     */
    private Boolean split;

    /**
     * 主题名称.对于审批节点，服务名称；对于消息发送节点，对外数据接口标识；对于预定时间网关节点，主题
     */
    private String subject;

    /**
     * 是否为服务编排
     */
    @JSONField(name = "isServiceComposition")
    @JsonProperty("isServiceComposition")
    private boolean isServiceComposition;

    /**
     * 用户任务节点Id
     */
    private String processId;

    /**
     * serviceTaskId
     */
    private String taskId;

    /**
     * 紧急度
     */
    private int emergency = 50;

    /**
     * 服务编排待办调用编排id
     */
    private String serviceComposerId;

    /**
     * 人工任务节点:待办是否自动完成
     */
    private Boolean asyncComplete;

    /**
     * 设值节点key
     */
    private String variableName;

    /**
     * 设值节点value
     */
    private String variableValue;

    /**
     * ruleId
     */
    private String ruleId;

    /**
     * ruleName
     */
    private String ruleName;

    /**
     * 租户code
     */
    private String tenant;

    /**
     * 请求参数
     */
    private List<ApiDataFieldMetadataDTO> request_parameters;

    /**
     * 返回数据结构
     */
    private ApiDataFieldMetadataDTO response_object;

    /**
     * 扁平化的请求参数
     */
    private List<ApiDataFieldMetadataDTO> request_parameters_flat;

    /**
     * 扁平化的返回参数
     */
    private List<ApiDataFieldMetadataDTO> response_parameters_flat;

    /**
     * 应用名称
     */
    private String application;

    /**
     * 项目代号
     */
    private String projectCode;

    /**
     * 应用模块
     */
    private String module;

    /**
     * 调度等级
     */
    private String eocLevel;

    /**
     * 去掉前缀的服务ID
     */
    private String pluginId;

    /**
     * 业务代码
     */
    private String businessCode;

    /**
     * 来源
     */
    private String source;

    /**
     * 多语言描述
     */
    private Map<String, MultiLanguageDTO> lang;

    /**
     * 应用参数版本号
     */
    private String appParamVersion;
}
