/*
 * Contract for storing a report query submission under a generated key, and for reading, deleting
 * or re-timing that entry later. The key that cacheConditionData returns is the one the other
 * three methods take.
 */
package com.drarenor.athena.atmc.report.service;

import com.drarenor.athena.atmc.application.dto.request.ResetCacheDataExpireReq;
import com.drarenor.athena.atmc.report.entity.CacheResponseDTO;
import com.drarenor.athena.atmc.report.entity.ConditionCacheDataDTO;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface ReportConditionCacheService {

    CacheResponseDTO cacheConditionData(HttpServletRequest request, Map submitAction);

    ConditionCacheDataDTO getCachedConditionData(String key);

    Boolean clearCachedConditionData(String key);

    Boolean resetCacheExpireTimeByHashCode(ResetCacheDataExpireReq resetCacheDataExpireReq);

}
