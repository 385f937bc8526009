/*
 * Declares two operations that each take an action execute command and return an execute result.
 */
package com.drarenor.athena.atdm.action;

import com.drarenor.athena.atdm.action.dto.ActionExecuteCommand;
import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;

public interface ActionService {
	
	public ExecuteResult submit(ActionExecuteCommand cmd);
	public ExecuteResult execute(ActionExecuteCommand cmd);
	
}
