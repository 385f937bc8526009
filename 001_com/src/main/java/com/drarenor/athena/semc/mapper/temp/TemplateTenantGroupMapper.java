/*
 * Looks up and updates TemplateTenantGroup rows by sub-user or by id lists. Every lookup returns
 * entities except selectByIds, which returns TemplateTenantGroupVO views. All three lookups bypass
 * the tenant-line interceptor, and only updateStatus, which pairs one req with idList, stays under
 * it.
 */
package com.drarenor.athena.semc.mapper.temp;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.temp.TemplateTenantGroup;
import com.drarenor.athena.semc.vo.temp.TemplateTenantGroupVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TemplateTenantGroupMapper extends BaseMapper<TemplateTenantGroup> {
    @InterceptorIgnore(tenantLine = "true")
    List<TemplateTenantGroup> selectTenantGroup(@Param("subUserId") String subUserId);

    Integer updateStatus(@Param("req") TemplateTenantGroup tenantGroup, @Param("idList") List<Long> idList);
    /**
     * Ids arrive here as Strings, though updateStatus takes Long ids.
     */
    @InterceptorIgnore(tenantLine = "true")
    List<TemplateTenantGroupVO> selectByIds(@Param("idList") List<String> idList);
    @InterceptorIgnore(tenantLine = "true")
    List<TemplateTenantGroup> selectByParam(@Param("idList") List<String> tenantIdList);
}
