/*
 * Counts the current user's API versions per approved status within the current tenant, with both
 * ids taken from ApiMgmtServiceContextHolder. Each count becomes one map holding the status id,
 * the status name in the caller's locale from the dictionary cache, and the count.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.model.ApiCountKeyValue;
import com.drarenor.athena.apimgmt.service.ApimgmtDictCacheService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 接口状态清单: the number of the caller's API versions per approved status.
 */
@Service
public class ApiStatusListGetService {

    @Autowired
    private ApiMgmtStandardApiVersionDao standardApiVersionDao;
    @Autowired
    private ApimgmtDictCacheService dictCacheService;

    public ArrayList<Map<String, Object>> execute(String pRequestMsg) {
        ArrayList<Map<String, Object>> tResult = new ArrayList<>();
        for (ApiCountKeyValue tCount : standardApiVersionDao.getApiCountByStatus(ApiMgmtServiceContextHolder.getUserId(),
                ApiMgmtServiceContextHolder.getTenantId(), false)) {
            // LinkedHashMap keeps the keys in the order statusId, statusName, count in the
            // serialized result.
            Map<String, Object> tStatus = new LinkedHashMap<>();
            tStatus.put("statusId", tCount.getKey());
            // The status key is narrowed with intValue for the dictionary lookup, so a null key
            // would fail here.
            tStatus.put("statusName", dictCacheService.getApprovedStatusName(tCount.getKey().intValue(), ApiMgmtServiceContextHolder.getLocaleEnum()));
            tStatus.put("count", tCount.getValue());
            tResult.add(tStatus);
        }
        return tResult;
    }
}
