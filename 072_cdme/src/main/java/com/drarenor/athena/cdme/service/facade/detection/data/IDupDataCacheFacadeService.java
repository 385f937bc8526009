/*
 * Declares the cache operations behind deduplication of detection data. They store, cache, read
 * and delete suspected duplicate records by unique ID or cache key. They also clear a rule's
 * suspected duplicates, scoped either by EOC or by trigger report.
 */
package com.drarenor.athena.cdme.service.facade.detection.data;

import com.alibaba.fastjson.JSONArray;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.pojo.dto.TriggerRepDto;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;

public interface IDupDataCacheFacadeService {

    /**
     * 唯一ID同步方式去重
     *
     * @param monitorRule 监控规则
     * @param eocDto 上下文
     * @param currentData 当前数据
     * @param dupData 疑似重复数据
     * @param uniqueId 唯一因子信息
     * @param isNative 唯一因子是否是原生数据
     */
    void syncProcess(MonitorRuleModel monitorRule, EocDto eocDto, JSONArray currentData, JSONArray dupData, String uniqueId, boolean isNative);

    /**
     * 清理疑似重复数据（单次检测监控清理的时候会用）
     */
    ResultDto<Void> cleanDeduplicateData(MonitorRuleModel monitorRule, EocDto eocDto);

    /**
     * Overload that clears a rule's suspected duplicates scoped by a trigger report instead of an
     * EOC.
     */
    ResultDto<Void> cleanDeduplicateData(MonitorRuleModel monitorRule, TriggerRepDto triggerRep);

    /**
     * 根据key删除缓存
     * @param key
     * @return
     */
    boolean deleteCacheByKey(String key);

    /**
     * Saves the current data under a unique ID for a rule and EOC.
     */
    ResultDto<Void> saveDupData(MonitorRuleModel monitorRule, EocDto eocDto, String uniqueId, JSONArray currentData);

    /**
     * Caches the unknown or suspected records against the given content string.
     */
    ResultDto<Void> cacheDupData(String content, JSONArray unknownOrSuspectedData);

    /**
     * Reads the suspected duplicate records stored for a unique ID.
     */
    JSONArray getDupData(String uniqueId);
}
