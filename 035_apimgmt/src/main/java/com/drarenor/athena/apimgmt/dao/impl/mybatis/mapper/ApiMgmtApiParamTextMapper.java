/*
 * MyBatis mapper for ApiParamText rows, declaring nothing beyond BaseMapperPlus.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import com.drarenor.athena.apimgmt.model.ApiParamText;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ApiMgmtApiParamTextMapper extends BaseMapperPlus<ApiParamText> {

}
