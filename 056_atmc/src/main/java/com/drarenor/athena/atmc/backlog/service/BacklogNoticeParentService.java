/*
 * Spring service that, when the caller passes a non-blank proxy token, writes the current tenant's
 * virtual token onto a performer record, taking the tenant from the auth context.
 */
package com.drarenor.athena.atmc.backlog.service;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.atmc.common.service.tenantToken.TenantTokenService;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogPerformerBO;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BacklogNoticeParentService {
    @Autowired
    private TenantTokenService tenantTokenService;

    public void setProxyToken(BacklogPerformerBO backlogPerformerBO, String proxyToken) {
        // A null or blank token leaves the performer untouched. Any other value is only a switch:
        // it is never stored itself.
        if (StringUtils.isBlank(proxyToken)) {
            return;
        }
        // 有代理token时，改用当前租户的虚拟token
        backlogPerformerBO.setProxyToken(tenantTokenService.queryVirtualToken(AppAuthContextHolder.getContext().getAuthoredUser().getTenantId()));
    }
}
