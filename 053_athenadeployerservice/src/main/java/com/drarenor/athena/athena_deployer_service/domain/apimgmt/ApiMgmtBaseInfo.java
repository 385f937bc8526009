/*
 * Plain Lombok bean holding an API's name, version, tenant id and modelComeFrom value.
 */
package com.drarenor.athena.athena_deployer_service.domain.apimgmt;

import lombok.Data;

@Data
public class ApiMgmtBaseInfo {
    private String apiName;
    private String version;
    private String tenantId;
    private String modelComeFrom;
}
