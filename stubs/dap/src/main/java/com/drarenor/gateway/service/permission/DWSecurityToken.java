// A stand-in for the platform's DAP framework: a parsed security token (its context and expiry).
package com.drarenor.gateway.service.permission;

public class DWSecurityToken {

    private final DWSecurityContext context;
    private final long expireTime;

    public DWSecurityToken(DWSecurityContext context, long expireTime) {
        this.context = context;
        this.expireTime = expireTime;
    }

    public DWSecurityContext getContext() {
        return context;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
