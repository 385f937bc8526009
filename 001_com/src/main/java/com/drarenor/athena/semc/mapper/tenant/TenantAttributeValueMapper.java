/*
 * MyBatis-Plus mapper that inherits generic CRUD operations for TenantAttributeValue with no
 * queries of its own.
 */
package com.drarenor.athena.semc.mapper.tenant;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.tenant.TenantAttributeValue;

public interface TenantAttributeValueMapper extends BaseMapper<TenantAttributeValue> {
}
