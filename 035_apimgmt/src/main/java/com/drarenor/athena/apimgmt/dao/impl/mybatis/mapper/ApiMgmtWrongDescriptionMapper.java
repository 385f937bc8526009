/*
 * Mapper for WrongDescription, with only the inherited BaseMapperPlus CRUD and id lookup.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import com.drarenor.athena.apimgmt.model.WrongDescription;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ApiMgmtWrongDescriptionMapper extends BaseMapperPlus<WrongDescription> {
}
