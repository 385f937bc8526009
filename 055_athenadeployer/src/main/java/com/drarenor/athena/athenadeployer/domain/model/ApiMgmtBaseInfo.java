/*
 * @Data bean of API name, version, tenant id and model source, all strings; equality and hashing
 * cover all four fields.
 */
package com.drarenor.athena.athenadeployer.domain.model;

import lombok.experimental.Accessors;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
public class ApiMgmtBaseInfo {
    private String apiName;
    private String version;
    private String tenantId;
    private String modelComeFrom;
}
