/*
 * Declares data access for SyncMdcFailData records keyed by Long, with a parameterless getData
 * fetch and removal by api version id.
 */
package com.drarenor.athena.apimgmt.dao;

import com.drarenor.athena.apimgmt.model.SyncMdcFailData;

import java.util.List;

public interface ApiMgmtSyncMdcFailDataDao extends GenericDao<SyncMdcFailData, Long> {
    List<SyncMdcFailData> getData();

    /**
     * 删除版本同步失败数据
     * @param versionId : 版本id
     */
    void removeByApiVerId(Long versionId);
}
