/*
 * Maps one row of the MyBatis-Plus table tenant_config to a tenant id with a named configuration
 * value, all as strings; autoResultMap has the framework build the result map from this class.
 */
package com.drarenor.athena.base.infrastructure.meta.po.tenantconfig;

import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.base.sdk.db.infrastructure.meta.po.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Accessors(chain = true)
@TableName(value = "tenant_config",autoResultMap = true)
public class TenantConfigPO extends BaseEntity<TenantConfigPO> {

    private String tenantId;
    private String configName;
    private String configValue;
}
