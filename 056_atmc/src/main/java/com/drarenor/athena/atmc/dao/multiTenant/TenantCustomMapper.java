/*
 * MyBatis-Plus mapper for TenantCustom, adding a list lookup by custom tenant key and tenant id.
 */
package com.drarenor.athena.atmc.dao.multiTenant;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.multiTenant.entity.TenantCustom;

import java.util.List;

/**
 * TenantCustomMapper
 */
public interface TenantCustomMapper extends BaseMapper<TenantCustom> {
    List<TenantCustom> findByCustomId(String customTenantKey, String tenantId);
}
