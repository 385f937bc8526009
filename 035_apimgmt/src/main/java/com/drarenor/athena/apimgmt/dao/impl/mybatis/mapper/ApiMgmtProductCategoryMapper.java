/*
 * MyBatis mapper for ProductCategory rows, declaring nothing beyond BaseMapperPlus.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import com.drarenor.athena.apimgmt.model.ProductCategory;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ApiMgmtProductCategoryMapper extends BaseMapperPlus<ProductCategory> {
}
