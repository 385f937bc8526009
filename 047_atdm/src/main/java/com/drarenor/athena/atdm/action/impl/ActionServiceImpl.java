/*
 * Implements the action interface by passing each call to an injected executor: submit goes to the
 * submit executor and execute goes to the do-action executor.
 */
package com.drarenor.athena.atdm.action.impl;

import com.drarenor.athena.atdm.action.ActionService;
import com.drarenor.athena.atdm.action.dto.ActionExecuteCommand;
import com.drarenor.athena.atdm.action.executor.DoActionCommandExecutor;
import com.drarenor.athena.atdm.action.executor.SubmitActionCommandExecutor;
import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActionServiceImpl implements ActionService {
	
	/**
	 * Both executors are field-injected by Spring, so an instance must come from the container for
	 * either method to work.
	 */
	@Autowired
	private SubmitActionCommandExecutor submitActionCommandExecutor;
	
	@Autowired
	private DoActionCommandExecutor doActionCommandExecutor;

	@Override
	public ExecuteResult submit(ActionExecuteCommand cmd) {
		return submitActionCommandExecutor.execute(cmd);
	}

	@Override
	public ExecuteResult execute(ActionExecuteCommand cmd) {
		return doActionCommandExecutor.execute(cmd);
	}

}
