/*
 * Declares the operations for ITDA data packages, each identified by a code: publishing a package
 * to a list of tenants, finding which tenants have it published or enabled, recording and listing
 * publish history, and switching a tenant's state.
 */
package com.drarenor.athena.athenadeployer.service.itda;

import com.drarenor.athena.athenadeployer.dto.itda.ITDAPublishHistoryDTO;
import com.drarenor.athena.athenadeployer.dto.itda.PublishITDADTO;

import java.util.List;

public interface ITDAService {

    void publishITDAAthenaData(String code, List<String> tenantIdList);

    List<String> getITDAPublishedTenantByCode(String code);

    List<String> getITDAOpenTenantByCodeAndTenantList(String code, List<String> tenantIdList);

    void addITDAPublishHistory(String code, List<String> tenantIdList);

    List<ITDAPublishHistoryDTO> getITDAPublishHistory(String code);

    void updateITDATenantState(PublishITDADTO publishITDADTO);
}
