/*
 * Holds the definition of one tenant-scoped action: how it is invoked (URL, method, type, target,
 * invoke type), what data it requires and creates, BPM task details, nested attached actions and
 * free-form extension settings. Lombok generates all accessors, so the class itself carries no
 * logic beyond mapping its business code to actionId.
 */
package com.drarenor.athena.agiledataquery.domain.definition.actions;

import com.drarenor.athena.agiledataquery.domain.ActionParam;
import com.drarenor.athena.agiledataquery.domain.common.TenantObject;
import lombok.Data;
import lombok.ToString;

import java.util.List;
import java.util.Map;

@Data
@ToString
public class Action extends TenantObject {
	/**
	 * 产品名称
	 */
	private String productName;
	/**
	 * 多语系名称
	 */
	private String title;
	/**
	 * Id
	 */
	private String actionId;
	private String serviceName;
	/**
	 * 版本号
	 */
	private String serviceVersion;
	private String actionName;
	private String desc;
	/**
	 * Remote URL【远程调用才有】
	 */
	private String url;
	/**
	 * 调用方式
	 */
	private String method;

	/**
	 * Lombok builds accessor names from the field names as written, so this field and
	 * request_parameters get getResponse_object and getRequest_parameters.
	 */
	private String response_object;
	/**
	 * AgileDataDefinition，映射Service的入参，@DataEntity(value = "") @DataField(value = "")相互关联
	 */
	private String request_parameters;

	/**
	 * 前置校验表达式
	 */
	private String expression;
	/**
	 * DataDef的entityName、【HTTP调用才用】、BPM的processCode、function、Kafka的Topic
	 */
	private String target;
	/**
	 * HTTP、BPM，MQ
	 */
	private String type;
	/**
	 * DataFieldDef的编码
	 */
	private List<DataField> requires;
	/**
	 * DataFieldDef的编码
	 */
	private List<DataField> createsField;
	/**
	 * DataEntityDef的编码
	 */
	private List<DataEntity> requiresEntity;
	/**
	 * DataEntityDef的编码
	 */
	private List<DataEntity> createsEntity;
	/**
	 * 紧急程度
	 */
	@Deprecated
	private Integer emergency=50;

	/**
	 * Plain string identifiers with no values or checks applied in this class.
	 */
	private String variableName;
	private String ruleId;
	private Boolean isServiceComposition;
	/**
	 * 只适用于Action【type=BPM】
	 */
	private String taskId;
	private String processId;
	private String allocateType;
	/**
	 * 并发与更新id的唯一标识 ServiceType+“_”+productName+“_”+actionId+“_”+type+“_”+target+“_”+seq
	 * 满足相同比对条件action，该字段必填。
	 */
	private String seq;

	/**
	 * Parameter list for the action, kept as ActionParam objects rather than raw strings.
	 */
	private List<ActionParam> actionParams;
	/**
	 * Actions of the same shape nested under this one, so the generated toString, equals and
	 * hashCode walk down into each attached action.
	 */
	private List<Action> attachActions;
	private Boolean defaultAction;
	private Boolean dispatchBPM;
	private Boolean terminateProcess;
	private Integer order;

	/**
	 * Untyped map for extra parameters; callers must cast values themselves.
	 */
	private Map<String, Object> extendParas;
	private String invokeType;
	private String actionName_tw;
	private String nameSpace;
	private String sourceIdKey;
	private Boolean idempotency;
	private String querySchema;
	private String microTrans;
	private String sceneNodeType;
	private String spName;
	private String dataFlowCode;

	/**
	 *
	 * 该属性生效条件如下：
	 * invokeType=Standard
	 * actionMode=Read
	 * method=POST
	 */
	private Object apiMeta;
	/**
	 * SQL预编译模式配置
	 * 若有该配置，则固定值提前解析拼接到SQL中
	 * 结构示例：
	 * {
	 * "type": "pagination",
	 * "paramName":["action.queryResult.loadCount","action.queryResult.names"]  //字段集合为：totalSize/queryResult/selfAgent/selfAddressList/selfContactList/selfContacNameList/selfContactMail/selfAddress/selfAddress/attachContacList/attachContacMailList/attachContacNameList
	 * "valueBaseCache": "job",   //机器人类型：job为生命周期机器人
	 * "startIndexNeedExcute": true   //本次执行单是否需要获取数据库总量（若有上下页判断，就需要）
	 * }
	 */
	private Object fixSetting;

	private String parentMetricCode;

	private String quoteMetricCode;

	private String productLine;

	private String bizParamMeta;

	private String actionMode;

	private Object aggregation;


	@Override
	public String entityBizCode() {
		// Uses actionId as the business code required by TenantObject, so it returns null until
		// actionId is set.
		return this.actionId;
	}

}
