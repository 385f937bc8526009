/*
 * Contract for a user's IAM authorisation data: the three sid lists, the per-tenant auth sids, and
 * removal of the cached auth info and super-admin flag.
 */
package com.drarenor.athena.semc.proxywrapper;

import com.drarenor.athena.semc.proxywrapper.dto.IamUserAuthInfo;
import io.vavr.Tuple3;

import java.util.List;

public interface IamUserService {

    Tuple3<List<Long>, List<Long>, List<Long>> getUserAuthInfo(String userId, String userToken);

    IamUserAuthInfo getUserAuthSids(String userId, String tenantId, String userToken);

    void removeUserAuthInfo(String userId, String tenantId);

    void removeSuperAdminFlagCache(String tenantId, String userId);
}
