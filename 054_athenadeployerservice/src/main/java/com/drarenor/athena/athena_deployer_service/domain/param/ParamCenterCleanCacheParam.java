/*
 * Request data for clearing parameter-centre caches: one tenant's integration token is used to
 * clear caches for the listed tenants.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
public class ParamCenterCleanCacheParam {

    /**
     * 租户id，用于获取调参数中心接口的集成token
     */
    @Schema(description = "当前登录的租户id，用于获取调参数中心接口的集成token")
    private String tenantId;

    /**
     * 需要清除参数缓存的目标租户
     */
    @Schema(description = "需要清除参数缓存的目标租户")
    private List<String> tenantIds;

}
