/*
 * MyBatis mapper for Product rows, declaring nothing beyond BaseMapperPlus.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import com.drarenor.athena.apimgmt.model.Product;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ApiMgmtProductMapper extends BaseMapperPlus<Product> {
}
