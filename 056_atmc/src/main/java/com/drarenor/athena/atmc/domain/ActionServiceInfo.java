/*
 * Holds a proxy token and a tenant id, the latter named in snake case.
 */
package com.drarenor.athena.atmc.domain;

import lombok.Data;

/**
 * ActionServiceInfo
 */
@Data
public class ActionServiceInfo {
    private String proxyToken;
    private String tenant_id;
}
