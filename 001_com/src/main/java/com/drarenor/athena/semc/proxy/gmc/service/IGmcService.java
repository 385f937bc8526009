/*
 * Declares one query returning upgrade information records for a tenant, with a flag for checking
 * read state.
 */
package com.drarenor.athena.semc.proxy.gmc.service;

import com.drarenor.athena.semc.dto.homepage.UpgradeInfoDTO;

import java.util.List;

public interface IGmcService {
    List<UpgradeInfoDTO> getDeploy(boolean checkHasRead, String tenantSid);
}
