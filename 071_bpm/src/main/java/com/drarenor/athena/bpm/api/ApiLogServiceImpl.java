/*
 * Persists ApiLogDTO records to MongoDB unless logging was switched off at construction. A record
 * with footprint data goes to the "api_footprints" collection, and every other record goes to the
 * collection name given at construction. Failures are caught and logged, so saving never throws
 * back into the request path of AbsProxyService.
 */
package com.drarenor.athena.bpm.api;

import com.drarenor.athena.bpm.api.model.ApiLogDTO;
import com.drarenor.athena.bpm.common.util.GsonUtils;
import com.drarenor.athena.bpm.common.util.LoggerUtils;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.scheduling.annotation.Async;

/**
 * 實作ApiLogService 儲存至資料庫
 */
public class ApiLogServiceImpl implements ApiLogService {
    private final MongoTemplate mongoTemplate;
    private final String appId;
    private final String collectionName;
    /**
     * Fixed for the instance's lifetime. The three-argument constructor sets it to false.
     */
    private final boolean closeLog;

    public ApiLogServiceImpl(MongoTemplate mongoTemplate, String appId, String collectionName, boolean closeLog) {
        this.mongoTemplate = mongoTemplate;
        this.appId = appId;
        this.collectionName = collectionName;
        this.closeLog = closeLog;
    }

    public ApiLogServiceImpl(MongoTemplate mongoTemplate, String appId, String collectionName) {
        this.mongoTemplate = mongoTemplate;
        this.appId = appId;
        this.collectionName = collectionName;
        this.closeLog = false;
    }

    @Async
    public void save(ApiLogDTO apiLogDTO) {
        if (closeLog) {
            return;
        }
        try {
            // A record arriving without an appId is stamped with this service's default before
            // insertion.
            if (StringUtils.isBlank(apiLogDTO.getAppId())) {
                apiLogDTO.setAppId(this.appId);
            }
            // A null or empty footprint map counts as no footprint.
            if (MapUtils.isEmpty(apiLogDTO.getFootprint())) {
                mongoTemplate.insert(apiLogDTO.toDocument(), this.collectionName);
            } else {
                mongoTemplate.insert(apiLogDTO.toDocument(), "api_footprints");
            }
        } catch (Exception exception) {
            LoggerUtils.errorTrace(this.getClass(), String.format("_save:Exception[%s]Json[%s]", exception.getMessage(), GsonUtils.toJson(apiLogDTO)));
        }
    }

    /**
     * 如果為true，save 會直接 return
     *
     * @return 是否關閉 Log
     */
    public boolean isCloseLog() {
        return closeLog;
    }
}
