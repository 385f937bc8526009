package com.drarenor.athena.athena_deployer_service.domain.param;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 处理逻辑中包含多个类的参数合在本类
 */
@Data
@Accessors(chain = true)
public class Tenant2NodeRelationParam {
    /**
     * 租户
     */
    private List<String> tenantIds;
    /**
     * 应用
     */
    private String application;
    /**
     * 租户应用版本
     */
    private String tenantVersion;
    /**
     * 应用版本
     */
    private String appVersion;
    /**
     * 目标版本
     */
    private String targetVersion;

    /**
     * 租户应用版本
     */
    private Map<String, String> tenantVersionMap;

    /**
     * 是否是共享app
     */
    private Boolean commonApp;
}
