/*
 * Data holder whose snake_case field names yield Lombok accessors such as getApi_name and
 * setApi_version.
 */
package com.drarenor.athena.athena_deployer_service.domain.apimgmt;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 歸類於BMD的類型定義
 */
@Data
@EqualsAndHashCode
public class ApiMgmtBmdInfo {
    private String api_name;
    private String api_version;
    private String model_come_from;
}
