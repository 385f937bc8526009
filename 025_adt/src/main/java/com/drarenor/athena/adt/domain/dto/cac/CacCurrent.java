package com.drarenor.athena.adt.domain.dto.cac;

import lombok.Data;

import java.io.Serializable;
import java.util.Map;

/**
 * 庫存剩餘情況
 */
@Data
public class CacCurrent implements Serializable {
	/**
	 * 扣減狀態，true:ok false: NG
	 */
	private boolean isSuccess;
	/**
	 * 總量
	 */
	private int totalUsage;
	/**
	 * 剩餘量
	 */
	private int remainingUsage;
	/**
	 * 其他信息
	 */
	private Map<String,Object> argument;
}
