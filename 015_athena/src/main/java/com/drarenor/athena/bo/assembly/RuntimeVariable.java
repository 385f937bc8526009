/*
 * Gathers the current thread's token, tenant and user from helper utilities into a plain object.
 * Any part that is absent leaves its fields null.
 */
package com.drarenor.athena.bo.assembly;

import com.drarenor.athena.dto.TenantInfo;
import com.drarenor.athena.mysql.domain.user.UserPO;
import com.drarenor.athena.utils.CurThreadInfoUtils;
import com.drarenor.athena.utils.user.UserHelper;

import lombok.Data;

/**
 * 执行期变量：当前请求的用户、租户与 token
 */
@Data
public class RuntimeVariable {
    private String token;
    private String tenantId;
    private String tenantName;
    private String userId;
    private String userName;

    /**
     * 取当前线程的执行期变量
     */
    public static RuntimeVariable capture() {
        RuntimeVariable variable = new RuntimeVariable();
        variable.setToken(CurThreadInfoUtils.getToken());
        TenantInfo tenant = CurThreadInfoUtils.getCurTokenTenant();
        // Without a tenant for the token, tenantId and tenantName stay null while the token is
        // still recorded.
        if (tenant != null) {
            variable.setTenantId(tenant.getTenantId());
            variable.setTenantName(tenant.getTenantName());
        }
        UserPO user = UserHelper.getCurrentUser();
        // With no current user both user fields stay null, and the token and tenant values are
        // unaffected.
        if (user != null) {
            variable.setUserId(user.getName());
            variable.setUserName(user.getNickName());
        }
        return variable;
    }
}
