package com.drarenor.athena.mechanism.widgets.config;

import com.drarenor.athena.mechanism.bo.MechanismApiInfoBO;
import com.drarenor.athena.mechanism.bo.MechanismFunctionBO;
import com.drarenor.athena.mechanism.common.MechanismVariable;
import lombok.Data;

/**
 * @className: MechanismConditionConfig
 * @description: 机制流程连接线配置
 */
@Data
public class MechanismConditionConfig {
	// 条件判断类型
	private String type;

	// 限制类型
	private String limitType;

	// 左值-变量对象
	private MechanismVariable left;

	// 右值-变量对象
	private MechanismVariable right;

	// 运算类型
	private String opType;

	// 条件右值类型
	private Integer conditionValueType;

	// 变量编码
	private String variableCode;

	// 机制API信息
	private MechanismApiInfoBO mechanismApiInfo;

	// 元数据字段类型
	private String metaFieldType;

	// 右值类型
	private String rightCondType;

	// 触发开窗数据源编号
	private String openWindowActionId;

	// 限制提示语
	private String limitTip;

	// 自定义函数
	private MechanismFunctionBO mechanismFunction;
}
