/*
 * Holds an asset type's data collection config: a cron trigger, the executor settings and the time
 * the config was last changed. fromAssetType stamps that time from the asset type's edit date.
 * isConfigChanged compares it with the time saved on the last JobExecutionRecord, and
 * JobExecutionRecord.complete copies it there.
 */
package com.drarenor.athena.mongodb.domain;

import cn.hutool.core.date.LocalDateTimeUtil;

import com.drarenor.athena.datacollect.model.CollectExecutorProp;
import com.drarenor.athena.mongodb.domain.assetType.AssetType;
import com.drarenor.athena.mongodb.domain.datacollect.JobExecutionRecord;

import java.time.LocalDateTime;
import java.util.Objects;

import lombok.Data;

/**
 * 资产类型的数据采集配置
 */
@Data
public class DataCollectConfig {
    /**
     * 触发方式，value 为 cron 表达式
     */
    private Trigger trigger;
    private CollectExecutorProp executor;
    /**
     * 配置更新时间，取资产类型的编辑时间
     */
    private LocalDateTime configUpdateTime;

    /**
     * 资产类型未配置采集时返回 null
     */
    public static DataCollectConfig fromAssetType(AssetType assetType) {
        // This is the config object held by assetType itself, so the stamp below also changes the
        // asset type's embedded config.
        DataCollectConfig config = assetType.getDataCollectConfig();
        // When editDate is null, configUpdateTime keeps whatever value it already had.
        if (config != null && assetType.getEditDate() != null) {
            config.setConfigUpdateTime(LocalDateTimeUtil.of(assetType.getEditDate()));
        }
        return config;
    }

    /**
     * 与上次执行记录所用配置的更新时间不同即视为配置已更新
     */
    public boolean isConfigChanged(JobExecutionRecord lastExecRecord) {
        // No previous record means not changed. A previous record saved without bizData has a null
        // time, so it counts as changed unless this config's time is also null.
        return lastExecRecord != null && !Objects.equals(lastExecRecord.obtainConfigUpdateTime(), configUpdateTime);
    }

    @Data
    public static class Trigger {
        private String type;
        private String value;
    }
}
