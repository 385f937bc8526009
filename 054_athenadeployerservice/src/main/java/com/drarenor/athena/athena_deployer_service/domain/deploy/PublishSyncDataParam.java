/*
 * Carries a string-keyed data view map with the tenant, app token and service code. Lombok
 * supplies accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.athena_deployer_service.domain.deploy;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Data
public class PublishSyncDataParam {
    private Map<String, Object> dataViewMap;
    private String tenantId;

    private String appToken;
    private String serviceCode;
}
