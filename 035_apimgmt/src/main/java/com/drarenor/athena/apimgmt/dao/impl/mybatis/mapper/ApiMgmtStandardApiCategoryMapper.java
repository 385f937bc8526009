/*
 * MyBatis mapper for StandardApiCategory rows, declaring nothing of its own beyond BaseMapperPlus.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import com.drarenor.athena.apimgmt.model.StandardApiCategory;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ApiMgmtStandardApiCategoryMapper extends BaseMapperPlus<StandardApiCategory> {
}
