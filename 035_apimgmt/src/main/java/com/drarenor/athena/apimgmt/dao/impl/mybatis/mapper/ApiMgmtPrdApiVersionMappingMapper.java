/*
 * MyBatis mapper for PrdApiVersionMapping rows, declaring nothing of its own beyond
 * BaseMapperPlus.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import com.drarenor.athena.apimgmt.model.PrdApiVersionMapping;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ApiMgmtPrdApiVersionMappingMapper extends BaseMapperPlus<PrdApiVersionMapping> {
}
