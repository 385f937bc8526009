/*
 * MyBatis mapper for RequiredDataName rows, declaring nothing beyond BaseMapperPlus.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import com.drarenor.athena.apimgmt.model.RequiredDataName;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ApiMgmtRequiredDataNameMapper extends BaseMapperPlus<RequiredDataName> {
}
