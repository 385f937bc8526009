/*
 * Mapper for VerifyLog, offering only the inherited BaseMapperPlus CRUD methods.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import com.drarenor.athena.apimgmt.model.VerifyLog;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ApiMgmtVerifyLogMapper extends BaseMapperPlus<VerifyLog> {
}
