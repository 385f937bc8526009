/*
 * Handles TemplateTenantGroupItem rows: lookups by group, a batch insert under one group id, and
 * deletes that either spare listed ids or remove listed sub-tenants. The lookup by group id list
 * and the two deletes by sub-tenant ids bypass the tenant-line interceptor.
 */
package com.drarenor.athena.semc.mapper.temp;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.temp.TemplateTenantGroupItem;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TemplateTenantGroupItemMapper extends BaseMapper<TemplateTenantGroupItem> {
    List<TemplateTenantGroupItem> selectByParam(@Param("groupId") Long groupId,@Param("tenantNameId") String tenantNameId);
    @InterceptorIgnore(tenantLine = "true")
    List<TemplateTenantGroupItem> selectByGroup(@Param("groupIdList") List<String> groupIdList);
    /**
     * Passes a groupId with a noDelIdList of ids to leave out. Unlike the other two deletes, it
     * stays under the tenant-line interceptor.
     */
    Integer delTenantBy(@Param("groupId") Long groupId, @Param("noDelIdList") List<Long> noDelIdList);

    Integer batchInsert(@Param("req") List<TemplateTenantGroupItem> tenantGroupItemReqList, @Param("groupId") Long id);

    @InterceptorIgnore(tenantLine = "true")
    Integer delGroupItem(@Param("groupId") Long groupId, @Param("subTenantIds") List<String> subTenantIds);
    @InterceptorIgnore(tenantLine = "true")
    Integer batDelGroupItem(@Param("groupIdList") List<Long> idList,@Param("subTenantIds") List<String> subTenantIds);
}
