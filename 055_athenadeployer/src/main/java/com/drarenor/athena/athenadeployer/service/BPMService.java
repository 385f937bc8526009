package com.drarenor.athena.athenadeployer.service;

/**
 * Creates the base process data for one tenant.
 */
public interface BPMService {
    /**
     * 初始化基础流程数据
     * @param appCode
     * @param tenantId
     */
    void createProcessData(String appCode, String tenantId,String deployNo);
}
