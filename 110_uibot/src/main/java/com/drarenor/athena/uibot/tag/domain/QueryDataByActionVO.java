/*
 * Lombok value object that bundles a query action, the actions to submit, a business-unit map, a
 * parameter map and an execute context. Callers can pass all of it as one argument.
 */
package com.drarenor.athena.uibot.tag.domain;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class QueryDataByActionVO {

	/**
	 * Typed as TmQueryAction, so only query actions fit here, while submitActions accepts any
	 * TmAction.
	 */
	private TmQueryAction tmAction;

	private List<TmAction> submitActions;

	private Map<String,String> businessUnit;

	private Map<String,Object> parameter;

	private ExecuteContext executeContext;

}
