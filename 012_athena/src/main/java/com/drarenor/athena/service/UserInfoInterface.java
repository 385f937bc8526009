/*
 * Contract for resolving tenant details from a token and looking up the current user.
 */
package com.drarenor.athena.service;

import com.drarenor.athena.dto.TenantInfo;
import com.drarenor.athena.mysql.domain.user.UserPO;

public interface UserInfoInterface {

    /**
     * Takes a raw token string and returns the tenant it identifies.
     */
    TenantInfo parseTokenGetTenantInfo(String token);

    /**
     * get current user
     * @return user
     */
    UserPO getCurrentUser();
}
