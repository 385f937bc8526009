/*
 * MyBatis-Plus mapper for snapshot rows. Three calls are keyed by the same snapshot, tenant and
 * user triple, beside a batch insert and a counter keyed by dmcId.
 */
package com.drarenor.athena.adt.agileReport.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.adt.domain.po.SnapData;

import java.util.Collection;

import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Component;

/*
提供获取敏捷数据快照DAO Mapper
 */

@Component
public interface SnapShotDataMapper extends BaseMapper<SnapData> {
    /**
     * Looks up the dmcId for one snapshot within a tenant and user.
     */
    String getDmcId(@Param("snapshotId") String snapshotId, @Param("tenantId") String tenantId, @Param("userId") String userId);

    int updateReadCount(@Param("snapshotId") String snapshotId, @Param("tenantId") String tenantId, @Param("userId") String userId);

    int updateSnapsStatue(@Param("snapshotId") String snapshotId, @Param("tenantId") String tenantId, @Param("userId") String userId);

    int insertBatchSomeColumn(Collection<SnapData> entityList);

    /**
     * Increments a counter for the given dmcId and returns nothing.
     */
    void incrementDeleteFailedCount(@Param("dmcId") String dmcId);
}
