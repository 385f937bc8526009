/*
 * Declares a single per-tenant lookup, filtered by mappingFrom, returning EocOrgTypeCompanyDTO
 * entries.
 */
package com.drarenor.athena.uibot.support.mdc;

import com.drarenor.athena.uibot.support.mdc.dto.EocOrgTypeCompanyDTO;

import java.util.List;

public interface MdcService {

    List<EocOrgTypeCompanyDTO> getTenantProdOperation(String tenantId, String mappingFrom);
}
