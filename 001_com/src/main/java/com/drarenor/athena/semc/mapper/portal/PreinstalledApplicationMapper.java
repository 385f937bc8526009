/*
 * Reads preinstalled application definitions and updates the display and binding flags on their
 * per-tenant instances.
 */
package com.drarenor.athena.semc.mapper.portal;

import org.apache.ibatis.annotations.Update;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.PreinstalledApplication;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface PreinstalledApplicationMapper extends BaseMapper<PreinstalledApplication> {
    /**
     * Writes to the instance table, not the definition table. For one tenant and the listed
     * application ids it refreshes modify_time and sets each flag only if given; for example,
     * userBindFlag 1 with a null linkDisplayFlag changes only user_bind_flag.
     */
    @Update("<script>update preinstalled_application_instance set modify_time = now()<if test='userBindFlag != null'>, user_bind_flag = #{userBindFlag}</if><if test='linkDisplayFlag != null'>, link_display_flag = #{linkDisplayFlag}</if> where tenant_id = #{tenantId} and preinstalled_application_id in <foreach collection='idList' item='id' open='(' separator=',' close=')'>#{id}</foreach></script>")
    void updateAppInfo(@Param("idList")List<Long> idList, @Param("userBindFlag")Integer userBindFlag, @Param("linkDisplayFlag")Integer linkDisplayFlag, @Param("tenantId")String tenantId);

    List<PreinstalledApplication> listByApplicationName(@Param("applicationName")String applicationName);
    @Select("select * from preinstalled_application where application_code = #{appCode}")
    List<PreinstalledApplication> getAllByAppCode(String appCode);
}
