package com.drarenor.athena.athenadeployer.service;

/**
 * Prepares, clears and resets template tenant data.
 */
public interface InitService {
    /**
     * 组装系统模板的租户数据
     */
    void initData();

    /**
     * 通过 ID 清除租户ID
     */
    void deleteData(String deployNo);

    /**
     * 重置所有数据
     * deploy
     */
    void resetData();
}
