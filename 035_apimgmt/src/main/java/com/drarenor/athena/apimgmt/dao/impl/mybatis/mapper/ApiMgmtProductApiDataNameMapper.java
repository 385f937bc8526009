/*
 * MyBatis mapper for ProductApiDataName rows, adding selects and deletes keyed by API data name
 * ids or an API version id.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import com.drarenor.athena.apimgmt.model.ProductApiDataName;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ApiMgmtProductApiDataNameMapper extends BaseMapperPlus<ProductApiDataName> {

    List<ProductApiDataName> selectByApiDataNameId(@Param("apiDataNameId") Long apiDataNameId);

    int deleteByApiDataNameIdList(@Param("list") List<Long> apiDataNameIdList);

    int deleteByApiVerId(@Param("apiVerId") Long apiVerId);

    List<ProductApiDataName> selectByApiDataNameIdList(List<Long> apiDataNameIds);
}
