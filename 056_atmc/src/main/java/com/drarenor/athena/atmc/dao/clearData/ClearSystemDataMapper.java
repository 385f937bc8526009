/*
 * Pages card ids by tenant and project codes, with limitStart and pageSize as offset and size,
 * then clears data for those ids.
 */
package com.drarenor.athena.atmc.dao.clearData;

import java.util.List;

/**
 * ClearSystemDataMapper
 */
public interface ClearSystemDataMapper {
    List<Long> selectCardIdsToDelete(String tenantId, List<String> projectCodeList, int limitStart, int pageSize);
    void clearTaskAndActivityByProjectCodeWorkItemMessage(List<Long> needDeleteCardIdList);
}
