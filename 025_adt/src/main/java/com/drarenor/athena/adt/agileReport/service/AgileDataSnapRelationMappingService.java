package com.drarenor.athena.adt.agileReport.service;

/*
     敏捷数据快照关联关系
 */
public interface AgileDataSnapRelationMappingService {

    /**
     * 存main-snapshot关联对象关系
     *
     * @param snapShotId 配置对象id
     * @param mappingId 视图对象id
     */
    void saveSnapshotIdMappingRelation(String snapShotId, String mappingId);
}
