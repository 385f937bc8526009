/*
 * Input bundle for business-key data: a password, per-tenant tokens, the projects given by tenant
 * and id, and the names of the bk fields concerned.
 */
package com.drarenor.athena.atmc.common.bk.domain;

import lombok.Data;

import java.util.List;

/**
 * TEProjectBKLackData
 */
@Data
public class TEProjectBKLackData {
    private String password;
    private List<TenantToken> tokens;
    private List<TEProjectBKData> projects;
    private List<String> bkFields;

    @Data
    public static class TenantToken {
        private String tenantId;
        private String token;
    }

    @Data
    public static class TEProjectBKData {
        private String tenantId;
        private Long id;
    }
}
