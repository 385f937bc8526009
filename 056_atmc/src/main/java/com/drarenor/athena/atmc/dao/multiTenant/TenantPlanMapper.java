package com.drarenor.athena.atmc.dao.multiTenant;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.multiTenant.entity.TenantPlan;

/**
 * TenantPlanMapper
 */
public interface TenantPlanMapper extends BaseMapper<TenantPlan> {

}
