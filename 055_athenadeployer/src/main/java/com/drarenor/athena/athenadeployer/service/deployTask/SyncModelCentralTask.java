/*
 * Holds the source and application name passed to a model-center sync.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import lombok.Data;

/**
 * 模型中心同步任务
 */
public class SyncModelCentralTask {

    /**
     * 模型中心发布的来源与应用名
     */
    @Data
    public static class SyncModelCentralParam {
        private String source;
        private String appName;
    }
}
