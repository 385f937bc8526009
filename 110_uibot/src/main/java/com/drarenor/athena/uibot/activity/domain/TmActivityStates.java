/*
 * Temporary panel state: a data source name plus the fields returned from it.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;

import java.util.List;

/**
 * BY 活動面板的臨時狀態設定
 *
 */
@Data
public class TmActivityStates {
	
	private String dataSourceName;
	
	private List<TmStateField> returnFields;

}
