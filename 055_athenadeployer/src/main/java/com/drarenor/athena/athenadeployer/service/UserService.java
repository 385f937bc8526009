/*
 * Declares a single login operation that turns login input into a User.
 */
package com.drarenor.athena.athenadeployer.service;

import com.drarenor.athena.athenadeployer.domain.User;
import com.drarenor.athena.athenadeployer.dto.user.UserLoginDTO;

public interface UserService {
    User logIn(UserLoginDTO userLoginDTO);
}
