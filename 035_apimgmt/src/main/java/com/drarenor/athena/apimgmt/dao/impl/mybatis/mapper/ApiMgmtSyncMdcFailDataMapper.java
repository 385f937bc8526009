/*
 * Mapper for SyncMdcFailData, with only the inherited BaseMapperPlus CRUD and id lookup.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import com.drarenor.athena.apimgmt.model.SyncMdcFailData;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ApiMgmtSyncMdcFailDataMapper extends BaseMapperPlus<SyncMdcFailData> {
}
