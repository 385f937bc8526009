/*
 * Persists per-tenant instances of preinstalled applications, storing the extension config as JSON
 * through MySqlJsonHandler on both insert and update. The batch insert and the lookups run without
 * the tenant interceptor, so each row's tenant comes from the data or the arguments. Updates are
 * keyed by application id plus tenant.
 */
package com.drarenor.athena.semc.mapper.portal;

import org.apache.ibatis.annotations.Update;

import org.apache.ibatis.annotations.Insert;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.PreinstalledApplicationInstance;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface PreinstalledApplicationInstanceMapper extends BaseMapper<PreinstalledApplicationInstance> {
    /**
     * Builds one multi-row insert with one value tuple per list item. Create and modify times come
     * from the database's now(), so any times set on the items are not written.
     */
    @InterceptorIgnore(tenantLine = "true")
    @Insert("<script>insert into preinstalled_application_instance (id, preinstalled_application_id, application_ext_config, app_sid, app_id, app_secret, user_bind_flag, link_display_flag, status, tenant_id, create_user_id, modify_user_id, create_time, modify_time) values <foreach collection='list' item='i' separator=','>(#{i.id}, #{i.preinstalledApplicationId}, #{i.applicationExtConfig, typeHandler=com.drarenor.athena.semc.configuration.MySqlJsonHandler}, #{i.appSid}, #{i.appId}, #{i.appSecret}, #{i.userBindFlag}, #{i.linkDisplayFlag}, #{i.status}, #{i.tenantId}, #{i.createUserId}, #{i.modifyUserId}, now(), now())</foreach></script>")
    int batchInsertInstance(List<PreinstalledApplicationInstance> preinstalledInstanceList);

    /**
     * Always stamps the modifier and the time. The config, bind flag and status change only when
     * non-null, so a null field leaves its column as it is.
     */
    @Update("<script>update preinstalled_application_instance set modify_user_id = #{modifyUserId}, modify_time = now()<if test='applicationExtConfig != null'>, application_ext_config = #{applicationExtConfig, typeHandler=com.drarenor.athena.semc.configuration.MySqlJsonHandler}</if><if test='userBindFlag != null'>, user_bind_flag = #{userBindFlag}</if><if test='status != null'>, status = #{status}</if> where preinstalled_application_id = #{preinstalledApplicationId} and tenant_id = #{tenantId}</script>")

    void updatePreinstalledApplicationInstance(PreinstalledApplicationInstance preinstalledApplicationInstance);

    @InterceptorIgnore(tenantLine = "true")
    List<PreinstalledApplicationInstance> getPreInsBy(@Param("tenantId")String tenantId,@Param("applicationIdList")List<String> applicationIdList);

    /**
     * Matches on both app id and preinstalled application id across all tenants.
     */
    @InterceptorIgnore(tenantLine = "true")
    @Select("select * from preinstalled_application_instance where app_id = #{appId} and preinstalled_application_id = #{id}")
    List<PreinstalledApplicationInstance> selectByAppId(String appId, Long id);
}
