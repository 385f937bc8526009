/*
 * Declares the tenant and user application-access lookups: an authorization check for one app, and
 * lists of user-to-app bindings.
 */
package com.drarenor.athena.atmc.http.restful.cac;

import com.drarenor.athena.atmc.http.restful.cac.model.AppAuthDTO;
import com.drarenor.athena.manager.cac.sdk.meta.dto.response.UserAppDTO;

import java.util.List;

public interface CacService {

    /**
     * 查询租户应用授权信息
     *
     * @param tenantId
     * @param appCode
     * @return
     */
    public AppAuthDTO queryAppAuth(String tenantId, String appCode);

    /**
     * 查询租户下用户对应应用信息
     * @return
     */
    List<UserAppDTO> qryUserApp();

    /**
     * Takes only an app code and returns users as plain strings.
     */
    List<String> queryUserByAppCode(String appCode);

    List<UserAppDTO> qryUserAppByUserId(String userId);
}
