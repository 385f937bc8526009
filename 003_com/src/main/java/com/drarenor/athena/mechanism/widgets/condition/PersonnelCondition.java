package com.drarenor.athena.mechanism.widgets.condition;

import com.drarenor.athena.mechanism.common.MechanismCheckType;
import com.drarenor.athena.mechanism.widgets.Widget;
import lombok.Data;

import java.util.List;

/**
 * @className: PersonnelCondition
 * @description: 人员条件检查
 */
@Data
public class PersonnelCondition extends Widget {
	/**
	 * 人员员工编号
	 */
	private String userId;

	/**
	 * 人员类型
	 */
	private String performerType;

	/**
	 * 人员类型值
	 */
	private String performerValue;

	/**
	 * 熟练度-起
	 */
	private Object fromValue;

	/**
	 * 熟练度-止
	 */
	private Object toValue;

	/**
	 * 熟练度类型 {@code MechanismCheckType}
	 */
	private MechanismCheckType proficiencyType;

	/**
	 * 条件补丁
	 */
	@Deprecated
	private Boolean conditionPatch = Boolean.FALSE;

	/**
	 * 工作类型
	 */
	private String workType;

	/**
	 * 工作编号
	 */
	private String workCode;

	/**
	 * 右值条件类型
	 */
	private String rightCondType;

	/**
	 * 操作列表
	 */
	private List<String> operations;
}
