/*
 * Declares per-tenant user lookups: a user's employee id, employee duties and proxy target users;
 * queryUserApps takes no tenant or user.
 */
package com.drarenor.athena.uibot.support.iam;

import com.drarenor.athena.uibot.support.iam.domain.ProxyUserDTO;

import java.util.List;

public interface UserService {
    String getEmpIdByUserId(String tenantId, String userId);

    List<String> queryUserApps();

    List<Object> getEmpDuties(String tenantId,String userId);

    /**
     * 获取代理人基本信息
     * @param tenantId
     * @param userId
     * @return
     */
    List<ProxyUserDTO> getProxyTargetUsers(String tenantId,String userId);
}
