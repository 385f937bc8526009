/*
 * Mapper for mobile portal entry content. Two lookups take explicit ids and bypass the tenant-line
 * interceptor. queryPortalContent carries no such exemption.
 */
package com.drarenor.athena.semc.mapper.mobile;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoContent;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 行动版门户入口Mapper
 */
@Mapper
@Repository
public interface MobilePortalInfoContentMapper extends BaseMapper<MobilePortalInfoContent> {

    /**
     * Returns content of one portal id, limited by content types. The Java name contentType
     * differs from its bound name contentTypeList.
     */
    @InterceptorIgnore(tenantLine = "true")
    List<MobilePortalInfoContent> queryMobiePortalCont(@Param("id") Long id, @Param("contentTypeList") List<Integer> contentType);

    /**
     * Bulk lookup by a list of ids, bound as idList, also outside tenant-line filtering.
     */
    @InterceptorIgnore(tenantLine = "true")
    List<MobilePortalInfoContent> queryMobiePortalContByAppId(@Param("idList") List<Long> id);

    List<MobilePortalInfoContent> queryPortalContent(@Param("contentTypeList") List<Integer> contentTypeList);
}
