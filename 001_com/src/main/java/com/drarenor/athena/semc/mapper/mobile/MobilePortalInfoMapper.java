/*
 * Mapper for mobile portals. It has two default-portal lookups, only one of them exempt from the
 * tenant-line interceptor, plus a batch update of several portals from one request.
 */
package com.drarenor.athena.semc.mapper.mobile;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.dto.portal.PortalInfoQueryReq;
import com.drarenor.athena.semc.entity.mobile.MobilePortalInfo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 行动版门户Mapper
 */
@Mapper
@Repository
public interface MobilePortalInfoMapper extends BaseMapper<MobilePortalInfo> {


    /**
     * The interceptor adds no tenant condition to this default-portal lookup.
     */
    @InterceptorIgnore(tenantLine = "true")
    MobilePortalInfo queryMobileDefPortal();

    MobilePortalInfo queryMobileTentDefPortal();

    /**
     * The id list is bound as idList and the request as req, so the statement reads request fields
     * as req.field.
     */
    Integer updateBat(@Param("idList") List<Long> portalId, @Param("req") PortalInfoQueryReq req);
}
