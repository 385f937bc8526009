/*
 * Parameter holder with the tenant, app token and publish flag. It keeps a single service code
 * alongside a list of service codes, plus the application, compare version and a string-keyed
 * activity-and-model map. Lombok supplies accessors.
 */
package com.drarenor.athena.athena_deployer_service.domain.deploy;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Data
public class PublishJobAndModelDataParam {
    private String tenantId;
    private String appToken;
    private String serviceCode;
    private String publishFlag;
    private String application;
    private Map<String, Object> activityAndModelMap;
    private List<String> serviceCodes;
    private String compareVersion;
}
