/*
 * Spring service that implements StateManagementService by passing each business-key request, with
 * its locale and user, straight to the injected add-command executor.
 */
package com.drarenor.athena.atdm.statemanagement.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atdm.statemanagement.StateManagementService;
import com.drarenor.athena.atdm.statemanagement.dto.StateManagementAddCommand;
import com.drarenor.athena.atdm.statemanagement.executor.StateManagementAddCommandExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StateManagementServiceImpl implements StateManagementService {
    private static final Logger log = LoggerFactory.getLogger(StateManagementServiceImpl.class);
    /**
     * Spring sets this field by injection, so it stays null if the class is created with new
     * outside the container.
     */
    @Autowired
    private StateManagementAddCommandExecutor stateManagementAddCommandExecutor;

    @Override
    public void generateBusinessKey(String locale, AuthoredUser user, StateManagementAddCommand cmd) {
        // No key is computed or returned here; the executor's work and any exception it throws
        // reach the caller unchanged.
        this.stateManagementAddCommandExecutor.execute(locale, user, cmd);
    }

}
