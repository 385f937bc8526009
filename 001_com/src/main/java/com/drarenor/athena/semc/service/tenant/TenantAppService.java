/*
 * Declares two queries keyed by a String sid: one returns a TenantSalesPlanVO, the other a boolean
 * sales plan check.
 */
package com.drarenor.athena.semc.service.tenant;

import com.drarenor.athena.semc.vo.tenant.TenantSalesPlanVO;

/**
 * 对接athena-app 服务类 接口
 *
 */
public interface TenantAppService {
    TenantSalesPlanVO queryTenantSalesPlan(String sid);

    boolean isOnlyAsaSalesPlan(String sid);
}
