/*
 * @Data request naming the deploy tenant, deployer token and log id, application, app id, deploy
 * id, type, file id and target tenant ids.
 */
package com.drarenor.athena.athenadeployer.http.deployService.dto;

import java.util.List;

import lombok.Data;

@Data
public class DeployAppReqDto {
    private String deployTenantId;
    private String deployerToken;
    private String deployerLogId;
    private String application;
    private String appId;
    private String deployId;
    private String type;
    private String fileId;
    private List<String> tenantIds;
}
