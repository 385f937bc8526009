/*
 * Carries the outcome of a role-link check: successFlag starts true, simpleRelFlag starts false,
 * and the three name lists start null.
 */
package com.drarenor.athena.semc.vo.portal;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 判斷使用者是否有角色關聯的檢查VO
 */
@Data
public class ValidLabelRelVO implements Serializable {

	/**
	 * Changing this makes older serialized copies unreadable.
	 */
	private static final long serialVersionUID = 7538389152307388846L;

	//查詢是否成功
	private Boolean successFlag = true;

	//是否角色沒有關聯：true：沒有關聯，false=有關聯
	private Boolean simpleRelFlag = false;

	//角色名稱所屬classical名稱
	private List<String> classicalNameList;

	//角色名稱所屬menu名稱
	private List<String> menuNameList;

	//角色名稱所屬benchName名稱
	private List<String> jobBenchNameList;
}
