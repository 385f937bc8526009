/*
 * MyBatis-Plus mapper that inherits generic CRUD operations for TenantAttributeDef with no queries
 * of its own.
 */
package com.drarenor.athena.semc.mapper.tenant;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.tenant.TenantAttributeDef;

public interface TenantAttributeDefMapper extends BaseMapper<TenantAttributeDef> {
}
