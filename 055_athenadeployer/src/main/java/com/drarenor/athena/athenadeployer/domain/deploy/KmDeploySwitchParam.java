/*
 * Parameters for switching an app id to a version: a file id, target tenant ids, a neo4j node key
 * JSON, an ESP version-upgrade switch, the tenant currently being handled and an event id.
 * updateEspVersion is a Boolean and may be null.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import lombok.experimental.Accessors;

import java.util.List;

import lombok.Data;

@Data
@Accessors(chain = true)
public class KmDeploySwitchParam {
    /**
     * appId
     */
    private String appId;

    /** 
     * 版本
     */
    private String version;

    /** 
     * 文件id
     */
    private String fileId;

    /** 
     * 部署工厂
     */
    private List<String> tenantIds;

    /**
     * neo4j node key json
     */
    private Object neo4jNodeKeyJson;

    /**
     * 是否升级esp_service_version
     */
    private Boolean updateEspVersion;

    /**
     * 当前处理的tenantId
     */
    private String curTenantId;

    private String eventId;
}
