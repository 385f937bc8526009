/*
 * Holds one publish request, with Lombok getters and setters that return this, so fields can be
 * set in one chain, e.g. new PublishEntity().setType(t).setTenantId(id).
 */
package com.drarenor.athena.athena_deployer_service.domain.deploy;

import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class PublishEntity {
    private String type;
    private Object pkValue;
    // 扩展字段 目录路径
    private String extendFieldDataPath;
    // 扩展字段 主键
    private String extendFieldPkField;
    private String tenantId;
    private Map<String, Object> extendParams;
}
