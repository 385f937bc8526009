/*
 * Shared parameters for switch calls: an app id, version and file id applied to a list of tenant
 * ids, plus flags and context.
 */
package com.drarenor.athena.athena_deployer_service.domain.kmDeployer;

import java.util.List;

import lombok.Data;

/**
 * 切换功能 接口公共参数类
 */
@Data
public class KmDeploySwitchParam {

    private String appId;
    private String version;
    private String fileId;
    private List<String> tenantIds;
    /**
     * Typed as Object, so any JSON shape can be carried here.
     */
    private Object neo4jNodeKeyJson;
    private Boolean updateEspVersion;
    private String curTenantId;
    private String eventId;
}
