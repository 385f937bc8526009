package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.PreinstalledApplicationInstance;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * Mapper for preinstalled application instances; several queries bypass the tenant-line
 * interceptor.
 */
public interface PreinstalledApplicationInstanceMapper extends BaseMapper<PreinstalledApplicationInstance> {
    /**
     * Tenant filtering is skipped, so each instance keeps the tenant value it carries itself.
     */
    @InterceptorIgnore(tenantLine = "true")
    int batchInsertInstance(List<PreinstalledApplicationInstance> preinstalledInstanceList);

    void updatePreinstalledApplicationInstance(PreinstalledApplicationInstance preinstalledApplicationInstance);

    @InterceptorIgnore(tenantLine = "true")
    List<PreinstalledApplicationInstance> getPreInsBy(@Param("tenantId")String tenantId,@Param("applicationIdList")List<String> applicationIdList);

    @InterceptorIgnore(tenantLine = "true")
    @Select("select * from preinstalled_application_instance where app_id = #{appId} and preinstalled_application_id = #{id}")
    List<PreinstalledApplicationInstance> selectByAppId(String appId, Long id);
}
