/*
 * Snake_case fields with no tenant id; Lombok derives accessors such as getApi_name from them.
 */
package com.drarenor.athena.athena_deployer_service.domain.apimgmt;

import lombok.Data;

@Data
public class ApiMgmtBmdInfo {
    private String api_name;
    private String api_version;
    private String model_come_from;
}
