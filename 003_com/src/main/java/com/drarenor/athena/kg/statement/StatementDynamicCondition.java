/*
 * Plain data holder for one dynamic condition, whose getters, setters, equals, hashCode and
 * toString come from Lombok's @Data.
 */
package com.drarenor.athena.kg.statement;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class StatementDynamicCondition {
	private Map<String,String> resIdMap;
	private List<StatementFormMatcher> items;
	
	private String resId;
	private String lang;
	private String workName;
	
	private String lastUpdateUserName;
	private String lastUpdateTime;	
	private String appCode;
	
	private Integer status;
	private Integer type;
	/**
	 * Lombok drops the "is" prefix for a primitive boolean, so the accessors are isHighLight() and
	 * setHighLight().
	 */
	private boolean isHighLight;
}
