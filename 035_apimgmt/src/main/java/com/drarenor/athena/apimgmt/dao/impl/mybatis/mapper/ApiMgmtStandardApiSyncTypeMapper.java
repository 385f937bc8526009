/*
 * MyBatis mapper for StandardApiSyncType rows, declaring nothing of its own beyond BaseMapperPlus.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import com.drarenor.athena.apimgmt.model.StandardApiSyncType;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ApiMgmtStandardApiSyncTypeMapper extends BaseMapperPlus<StandardApiSyncType> {
}
