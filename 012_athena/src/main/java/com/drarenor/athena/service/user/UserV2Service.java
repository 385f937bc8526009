/*
 * Login, logout and tenant switching for the current user.
 */
package com.drarenor.athena.service.user;

import com.drarenor.athena.dto.SwitchTenantLoginResDto;
import com.drarenor.athena.dto.UserLoginDto;
import com.drarenor.athena.dto.UserLoginResDto;

public interface UserV2Service {

    UserLoginResDto login(UserLoginDto userLoginDto);

    void logout();

    SwitchTenantLoginResDto changeTenant(String tenantId);
}
