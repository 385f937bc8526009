/*
 * Reads, updates and deletes TemplatePortalInfo rows by id lists, template ids or a query request,
 * besides the generic BaseMapper operations. Methods marked with InterceptorIgnore run across
 * tenants. queryTentDefPortal, the two batch updates, delByTemp and selByTemp stay under the
 * tenant-line interceptor.
 */
package com.drarenor.athena.semc.mapper.temp;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.dto.portal.PortalInfoQueryReq;
import com.drarenor.athena.semc.entity.temp.TemplatePortalInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TemplatePortalInfoMapper extends BaseMapper<TemplatePortalInfo> {

    /**
     * queryDefPortal and queryTentDefPortal both take no arguments, and their declarations differ
     * only in the tenant-line bypass, so only the second gets the interceptor's tenant condition.
     * Each must match at most one row.
     */
    @InterceptorIgnore(tenantLine = "true")
    TemplatePortalInfo queryDefPortal();

    TemplatePortalInfo queryTentDefPortal();

    /**
     * updateBat takes its values from a PortalInfoQueryReq and selects by portal ids, whereas
     * updateByTemp takes a TemplatePortalInfo and selects by template ids.
     */
    Integer updateBat(@Param("idList") List<Long> portalIdList, @Param("req") PortalInfoQueryReq tempPortalInfo);
    Integer updateByTemp(@Param("templateIds") List<Long> templateIds, @Param("req") TemplatePortalInfo queryByTemplateId);

    Integer delByTemp(@Param("ids")List<Long> ids);

    List<Long> selByTemp(@Param("templateIds")List<Long> ids);
    @InterceptorIgnore(tenantLine = "true")
    List<TemplatePortalInfo> selectByISV(@Param("req") PortalInfoQueryReq portalInfoQueryReq, @Param("tempIdList")List<Long> tempIdList);
    @InterceptorIgnore(tenantLine = "true")
    TemplatePortalInfo getPortalById(@Param("id") Long id);
    @InterceptorIgnore(tenantLine = "true")
    Integer upPortDefById(@Param("req")TemplatePortalInfo templatePortalInfo);
    @InterceptorIgnore(tenantLine = "true")
    TemplatePortalInfo getPortalByTemp(@Param("templateId") Long templateId);
}
