/*
 * Mapper for portal content. It has a content lookup that takes an explicit tenantId. Read, delete
 * and batch insert by portal id bypass the tenant-line interceptor.
 */
package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.PortalInfoContent;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * portal内容表 Mapper 接口
 * </p>
 */
public interface PortalInfoContentMapper extends BaseMapper<PortalInfoContent> {

    /**
     * tenantId is passed explicitly along with content ids, content type and data type.
     */
    List<PortalInfoContent> selPortalConent(@Param("tenantId") String tenantId, @Param("contentIdList") List<Long> contentIdList, @Param("contentType") Integer contentType, @Param("dataType") Integer dataType);

    /**
     * Content of one portal limited by content types, with no tenant condition added.
     */
    @InterceptorIgnore(tenantLine = "true")
    List<PortalInfoContent> queryPortalCont(@Param("portalId") Long portalId, @Param("contentTypeList") List<Integer> contentTypeList);

    /**
     * Returns the affected-row count, with no tenant condition added by the interceptor.
     */
    @InterceptorIgnore(tenantLine = "true")
    Integer delPortalCont(@Param("portalId") Long portalId);

    /**
     * The interceptor is skipped, so tenantId and portalId come only from the arguments. The
     * content list is bound as req.
     */
    @InterceptorIgnore(tenantLine = "true")
    Integer batchInsert(@Param("req") List<PortalInfoContent> req, @Param("portalId") Long id, @Param("tenantId") String tenantId);
}
