/*
 * Batch-inserts and looks up TemplateUserTenant rows under one mapping id, and finds them by
 * sub-user ids across tenants, because selectByUserId bypasses the tenant-line interceptor.
 */
package com.drarenor.athena.semc.mapper.temp;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.temp.TemplateUserTenant;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TemplateUserTenantMapper extends BaseMapper<TemplateUserTenant> {
    /**
     * Binds one mappingId beside the list and returns a primitive int, so the result is never
     * null.
     */
    int batchInsert(@Param("req") List<TemplateUserTenant> userTenantList, @Param("mappingId") Long mappingId);

    List<TemplateUserTenant> selectByParam(@Param("mappingId") Long id, @Param("tenantNameId") String tenantId);
    @InterceptorIgnore(tenantLine = "true")
    List<TemplateUserTenant> selectByUserId(@Param("subUserIdList") List<String> subUserIdList);
}
