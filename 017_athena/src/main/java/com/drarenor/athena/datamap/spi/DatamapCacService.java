package com.drarenor.athena.datamap.spi;

import com.drarenor.athena.knowledgegraph.clients.CACUtils;
import com.drarenor.athena.knowledgegraph.clients.CacService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * CAC authorisation lookups for datamap: tenant apps and the current user's apps.
 */
@Service
public class DatamapCacService {

    @Autowired
    CacService cacService;

    @Autowired
    CACUtils cacUtils;

    public List<String> getAuthorizationsApplication(String tenantId) {
        return cacService.getAuthorizationsApplication(tenantId);
    }

    public List<String> getAppAuth(String userId) {
        return userId == null ? cacUtils.getAppAuth() : cacUtils.getAppAuth(userId);
    }
}
