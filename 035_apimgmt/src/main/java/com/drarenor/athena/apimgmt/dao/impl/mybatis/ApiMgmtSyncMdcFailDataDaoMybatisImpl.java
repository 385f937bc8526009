/*
 * Reads and deletes rows that record failed MDC syncs through the generic MyBatis-Plus DAO. It
 * lists all rows oldest first and removes every row belonging to one API version.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.drarenor.athena.apimgmt.dao.ApiMgmtSyncMdcFailDataDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtSyncMdcFailDataMapper;
import com.drarenor.athena.apimgmt.model.SyncMdcFailData;

import java.util.List;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

@Primary
@Repository
public class ApiMgmtSyncMdcFailDataDaoMybatisImpl
        extends GenericDaoMybatisImpl<ApiMgmtSyncMdcFailDataMapper, SyncMdcFailData, Long>
        implements ApiMgmtSyncMdcFailDataDao {

    @Override
    public List<SyncMdcFailData> getData() {
        // Returns every row, with the earliest creation time first.
        return baseMapper.selectList(new LambdaQueryWrapper<SyncMdcFailData>().orderByAsc(SyncMdcFailData::getCreateTime));
    }

    @Override
    public void removeByApiVerId(Long versionId) {
        // Deletes every row with this apiVerId in one statement; zero matches is not an error.
        baseMapper.delete(new LambdaQueryWrapper<SyncMdcFailData>().eq(SyncMdcFailData::getApiVerId, versionId));
    }
}
