package com.drarenor.athena.agiledataquery.synonym.dataSync.domain;

import lombok.Data;

import org.springframework.data.annotation.Id;

/**
 * An on-premise app database of a tenant, the source of its ERP master-data sync.
 */
@Data
public class LocalAppInfo {

    @Id
    private String objectId;

    private String tenantId;

    private String userEmail;

    /**
     * getLocalAppInfo treats only an explicit false as switched off. A null switch counts as on.
     */
    private Boolean localSwitch;

    private String chatBIDbName;

    private String chatBIProductCode;

    private String chatBIInstanceInfo;

    private String chatBIInstanceId;

    private String chatBIobName;

    private String appCode;

    private String appName;

    private String appType;

    private Boolean appSwitch;

    private Boolean effectiveness;
}
