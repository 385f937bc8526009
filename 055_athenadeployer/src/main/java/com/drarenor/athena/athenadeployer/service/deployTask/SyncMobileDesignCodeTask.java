package com.drarenor.athena.athenadeployer.service.deployTask;

import lombok.Data;

/**
 * 移动端设计代码同步任务
 */
public class SyncMobileDesignCodeTask {

    /**
     * 调用 /athena-deployer-service/mobileDesign/publish 的入参
     */
    @Data
    public static class MobileSyncInfoDto {
    }
}
