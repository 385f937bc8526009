/*
 * MyBatis-Plus mapper for TenantConfig, with two lookups keyed by pTenant. Each returns a Long,
 * which MyBatis gives as null when no row comes back.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import com.drarenor.athena.apimgmt.model.TenantConfig;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ApiMgmtTenantConfigMapper extends BaseMapperPlus<TenantConfig> {

    Long getSkipReviewDataNameTenant(@Param("pTenant") String pTenant);

    Long viewAllApiTenantExist(@Param("pTenant") String pTenant);
}
