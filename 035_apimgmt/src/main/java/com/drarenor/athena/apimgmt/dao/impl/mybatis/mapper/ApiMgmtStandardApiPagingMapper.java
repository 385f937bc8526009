/*
 * MyBatis mapper for StandardApiPaging rows, declaring nothing beyond BaseMapperPlus.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import com.drarenor.athena.apimgmt.model.StandardApiPaging;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ApiMgmtStandardApiPagingMapper extends BaseMapperPlus<StandardApiPaging> {
}
