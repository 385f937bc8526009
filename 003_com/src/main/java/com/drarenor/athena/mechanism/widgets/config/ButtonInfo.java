package com.drarenor.athena.mechanism.widgets.config;

import com.drarenor.athena.domain.common.BaseObject;
import lombok.Data;

/**
 * @className: ButtonInfo
 * @description: 操作按钮属性设置
 */
@Data
public class ButtonInfo extends BaseObject {
	/**
	 * 状态编号
	 */
	private String dataStateCode;

	/**
	 * 标题
	 */
	private String title;

	/**
	 * 按钮类型
	 */
	private String buttonType;

	/**
	 * 按钮模式
	 */
	private String mode;

	/**
	 * 按钮作用的字段
	 */
	private String applyToField;
}
