package com.drarenor.athena.dto;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

@Data
public class CommonActionVo {
	/**
	 * 编辑后的action id: malto:malto.001
	 */
	private String actionId;

	/**
	 * 编辑后的 用户自定义 action name : 创建业务机会
	 */
	private String actionName;

	/**
	 * type : service:任务 event:事件
	 */
	private String type;

	/**
	 * Animate action 专用 label
	 */
	private String label;

	/**
	 * Animate action 专用 label-name
	 */
	private String labelName;

	/**
	 * 服务名: malto/crm
	 */
	private String serviceName;

	/**
	 * 版本
	 */
	private String serviceVersion;

	//exbeacon生成
	/**
	 * 调用api的url
	 */
	private String url;

	/**
	 * PUT POST 等
	 */
	private String method;

	/**
	 * 调用模式: sync syncBackground async asyncBackground( exbeacon 生成)
	 */
	private String allocateType;

	/**
	 * 是否耗时耗频繁调用API: Usual Only localTool
	 */
	private String invokeType;

	/**
	 * 中间态动作-组合表达式,逻辑运算符:and or
	 * exp:($D0002-变量1 formula.add 200 and $D0002-形参1
	 * formula.add 200) or $D0002-形参2 formula.add 200
	 */
	private String expression;

	/**
	 * 目标API的response数据集重新赋予变量名. 仅整合服务使用
	 */
	private String target;

	/**
	 * 事件ID
	 */
	private String dataEventId;

	/**
	 * 事件参数filter :false 不过滤参数，true 过滤参数
	 */
	private Boolean split;

	/**
	 * 事件所属的subject
	 */
	private String subject;

	/**
	 * 是否是服务组合的动作
	 */
	@JSONField(name = "isServiceComposition")
	@JsonProperty("isServiceComposition")
	private boolean isServiceComposition;

	/**
	 * 动作所属任务(脚本)ID
	 */
	private String processId;

	/**
	 * 动作所属任务ID
	 */
	private String taskId;

	/**
	 * 优先级： 1-100 1最高， 100最低 默认 50
	 */
	private int emergency = 50;

	/**
	 * 子项目数值ID
	 */
	private String serviceComposerId;

	/**
	 * 是否为异步的API
	 */
	private Boolean asyncComplete;

	/**
	 * reassignVariable 赋值动作的 变量名
	 */
	private String variableName;

	/**
	 * reassignVariable 赋值动作的 变量值
	 */
	private String variableValue;

	/**
	 * 需要额外操作的规则id
	 */
	private String ruleId;

	/**
	 * 需要额外处理动作的规则名称
	 */
	private String ruleName;

	/**
	 * 需要额外处理动作的规则具体信息
	 */
	private TransformActionRule transRule;

	/**
	 * 租户
	 */
	private String tenant;

	/**
	 * 服务的入参数List
	 */
	private List<ApiDataFieldMetadataDTO> request_parameters;

	/**
	 * 服务的出参数
	 */
	private ApiDataFieldMetadataDTO response_object;

	/**
	 * 服务的入参字符串，存储的字段名之间用splitSymbol分割
	 */
	private String request_parametersStr;

	/**
	 * Returns the expanded request parameter list, one entry per parameter, kept beside the nested
	 * request_parameters list.
	 */
	public List<ApiDataFieldMetadataDTO> getRequest_parameters_flat() {
		return request_parameters_flat;
	}

	/**
	 * Replaces the expanded request list without copying it, so later changes made by the caller
	 * show through this object.
	 */
	public void setRequest_parameters_flat(List<ApiDataFieldMetadataDTO> request_parameters_flat) {
		this.request_parameters_flat = request_parameters_flat;
	}

	/**
	 * Returns the expanded response parameter list, the flat counterpart of response_object.
	 */
	public List<ApiDataFieldMetadataDTO> getResponse_parameters_flat() {
		return response_parameters_flat;
	}

	public void setResponse_parameters_flat(List<ApiDataFieldMetadataDTO> response_parameters_flat) {
		this.response_parameters_flat = response_parameters_flat;
	}

	/**
	 * 服务的入参展开-每个参数一个对象传参(便于查找用)
	 */
	private List<ApiDataFieldMetadataDTO> request_parameters_flat;

	/**
	 * Has no field comment; it holds the response side in the same one-entry-per-parameter form as
	 * request_parameters_flat.
	 */
	private List<ApiDataFieldMetadataDTO> response_parameters_flat;

	/**
	 * 前端展示区分服务应用
	 */
	private String application;

	/**
	 * action的变量的关系
	 */
	private List<ActionFieldRelation> actionFieldRelations;

	/**
	 * 项目编码
	 */
	private String projectCode;
}
