/*
 * MyBatis mapper for StandardApiGroup rows, declaring nothing beyond BaseMapperPlus.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import com.drarenor.athena.apimgmt.model.StandardApiGroup;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ApiMgmtStandardApiGroupMapper extends BaseMapperPlus<StandardApiGroup> {
}
