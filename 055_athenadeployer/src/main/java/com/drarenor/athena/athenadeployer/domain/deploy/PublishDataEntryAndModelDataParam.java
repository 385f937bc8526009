/*
 * Carries the inputs for publishing model data as a mutable Lombok bean; both a single service
 * code and a list of service codes can be set.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * @Description 发布模型数据
 **/
@Data
public class PublishDataEntryAndModelDataParam {
    private String tenantId;
    private String appToken;
    private String serviceCode;
    private String publishFlag;
    private String application;
    private Map<String, Object> activityAndModelMap;
    private List<String> serviceCodes;
    private String compareVersion;
}
