/*
 * Declares one initialization step for dtd assets, run per tenant.
 */
package com.drarenor.athena.service;

public interface AssetInit {
    /**
     * 初始化dtd资产
     */
    void dtdAssetInit(String tenant);
}
