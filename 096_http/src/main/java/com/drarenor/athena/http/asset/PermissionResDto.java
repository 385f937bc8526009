package com.drarenor.athena.http.asset;

import lombok.Data;

/**
 * Permission Response DTO
 * 权限
 * <p>
 * Business Logic / 业务逻辑:
 * - 封装权限信息，包括全量拒绝标志和行级权限过滤条件。
 */
@Data
public class PermissionResDto {
    /** 是否拒绝全部访问 */
    private Boolean denyAll = false;

    /** 行级权限条件 */
    private PermissionConditionResDto rowPermission;
}
