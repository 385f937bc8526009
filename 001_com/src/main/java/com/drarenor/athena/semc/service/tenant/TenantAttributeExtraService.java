/*
 * Declares the single check nanaShowWayCheck, which takes a TenantAttributeDef and a
 * TenantAttributeValue and reports its outcome in a BaseResultDTO.
 */
package com.drarenor.athena.semc.service.tenant;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.semc.entity.tenant.TenantAttributeDef;
import com.drarenor.athena.semc.entity.tenant.TenantAttributeValue;

public interface TenantAttributeExtraService {

	BaseResultDTO<Object> nanaShowWayCheck(TenantAttributeDef attributeDef, TenantAttributeValue attributeValue);

}
