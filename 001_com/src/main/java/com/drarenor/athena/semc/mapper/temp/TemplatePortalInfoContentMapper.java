/*
 * Handles TemplatePortalInfoContent rows keyed by portal: a filtered select, a batch insert, and a
 * query and a delete by portal id. The query and the delete by portal id bypass the tenant-line
 * interceptor, while the select and the batch insert take tenantId as an explicit parameter.
 */
package com.drarenor.athena.semc.mapper.temp;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.temp.TemplatePortalInfoContent;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TemplatePortalInfoContentMapper extends BaseMapper<TemplatePortalInfoContent> {
    List<TemplatePortalInfoContent> selPortalConent(@Param("tenantId") String tenantId, @Param("contentIdList") List<Long> contentIdList,@Param("contentType") Integer contentType);

    /**
     * The portal id and tenant id are bound once, beside the list bound as req, so one call writes
     * content for a single portal and tenant.
     */
    Integer batchInsert(@Param("req") List<TemplatePortalInfoContent> portalInfoContentList, @Param("portalId") Long portalInfoId,
                        @Param("tenantId") String tenantId);
    @InterceptorIgnore(tenantLine = "true")
    List<TemplatePortalInfoContent> queryPortalCont(@Param("portalId") Long id,@Param("contentTypeList") List<Integer> contentTypeList);
    @InterceptorIgnore(tenantLine = "true")
    Integer delPortalCont(@Param("portalId") Long id);
}
