/*
 * Holds three string identifiers, tenantId, sourceId and appId, each set through chained setters.
 */
package com.drarenor.athena.athenadeployer.dto.deployer;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 调用 /athena-deployer-service/km/deployCleanApp 清理 KM 中应用数据的入参
 */
@Data
@Accessors(chain = true)
public class KmDeployCleanApp {
    private String tenantId;
    private String sourceId;
    private String appId;
}
