/*
 * Pairs a tenant id with an app code, the same two keys BusinessTypeServiceImpl.syncData takes.
 */
package com.drarenor.athena.agiledataquery.synonym.domain.po;

import lombok.Data;

@Data
public class SyncDataVo {

    private String tenantId;

    private String appCode;
}
