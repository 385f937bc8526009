package com.drarenor.athena.athenadeployer.service.deployTask;

import lombok.Data;

/**
 * 消息中心发布到 DAP 的任务
 */
public class MessageCenterTask {

    /**
     * 调用 /athena-deployer-service/publish/sync/syncMessageCenterToDap 的入参
     */
    @Data
    public static class MessageCenterPublishData {
    }
}
