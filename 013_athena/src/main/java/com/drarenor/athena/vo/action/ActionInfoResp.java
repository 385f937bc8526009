/*
 * Response body describing one action and the application, provider, service, version and API path
 * it maps to; Lombok generates its accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.vo.action;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * With chained accessors each generated setter returns this, so several fields can be set in one
 * expression.
 */
@Data
@Accessors(chain = true)
@Schema(description = "获取action版本信息")
public class ActionInfoResp {
    @Schema(description = "动作 id")
    private String actionId;
    @Schema(description = "动作名称")
    private String actionName;
    private String application;
    private String label;
    private String provider;
    private String product;
    private String serviceName;
    private String serviceVersion;
    private String apiPath;
}
