/*
 * Defines the single operation through which AbsProxyService persists one log record per outbound
 * call.
 */
package com.drarenor.athena.bpm.api;

import com.drarenor.athena.bpm.api.model.ApiLogDTO;

/**
 * 記錄Api呼叫內容與錯誤內容的Log。
 * 可以直接Override ApiLogServiceImpl記錄至mongoDB。
 * 或是實作此介面直接儲存至相關資料庫
 */
public interface ApiLogService {
    void save(ApiLogDTO apiLogDTO);
}
