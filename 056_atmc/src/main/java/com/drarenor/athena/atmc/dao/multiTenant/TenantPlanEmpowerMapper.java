package com.drarenor.athena.atmc.dao.multiTenant;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.multiTenant.entity.TenantPlanEmpower;

/**
 * TenantPlanEmpowerMapper
 */
public interface TenantPlanEmpowerMapper extends BaseMapper<TenantPlanEmpower> {

}
