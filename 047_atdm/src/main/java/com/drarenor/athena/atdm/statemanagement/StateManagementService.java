/*
 * Declares one void operation taking a locale, the authored user and a state management add
 * command.
 */
package com.drarenor.athena.atdm.statemanagement;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atdm.statemanagement.dto.StateManagementAddCommand;

public interface StateManagementService {

	void generateBusinessKey(String locale, AuthoredUser user, StateManagementAddCommand cmd);

}
