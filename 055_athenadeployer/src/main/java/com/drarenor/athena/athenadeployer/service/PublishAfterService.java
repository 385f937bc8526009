/*
 * Contract for three post-publish steps: tenant entity dependency creation, cache reset and data
 * map graph rebuild.
 */
package com.drarenor.athena.athenadeployer.service;

public interface PublishAfterService {
    /**
     * 过程结束数据库的依赖关系
     */
    void createTenantEntityDependency(String tenantId);

    /**
     * 重置租户的空间域缓存
     * 当升级提升体验时
     */
    void cacheReset();

    /**
     * 数据重构图建议
     */
    void dataMapGraphRebuild();
}
