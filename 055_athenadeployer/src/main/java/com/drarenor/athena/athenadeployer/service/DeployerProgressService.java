/*
 * Contract for tracking publish events per Application: add, update by a DeployerProgressEnum
 * status or by an Exception, and query the current status. It also records tenant BPM init errors,
 * counts publish versions, and reads or updates the prod version.
 */
package com.drarenor.athena.athenadeployer.service;

import com.drarenor.athena.athenadeployer.domain.Application;
import com.drarenor.athena.athenadeployer.enums.DeployerProgressEnum;

public interface DeployerProgressService {
    /**
     * 添加部署事件
     * @param application
     */
    void addPublishEvent(Application application);
    /**
     * 更新部署事件
     * @param application
     */
    void updatePublishEvent(Application application, DeployerProgressEnum status);

    void updateProdVersion(Application application);

    /**
     * Overload that records an Exception instead of a status.
     */
    void updatePublishEvent(Application application, Exception e);

    void addTenantBPMInitErrorResult(String tenantId, String version, String appCode,Application application, Exception e);

    /**
     * 查询部署事件
     * @param application
     * @return
     */
    DeployerProgressEnum queryPublishEvent(Application application);

    /**
     * 获取发布版本数量
     * @return
     */
    int gePublishVersionCount();

    /**
     * 获取正式版本 代码版本
     * @return
     */
    String getProdVersion();


    void deleteApplicationVersion(String appCode);
}
