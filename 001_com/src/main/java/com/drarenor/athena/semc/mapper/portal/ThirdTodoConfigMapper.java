/*
 * Finds the third-party to-do configuration for an application across all tenants.
 */
package com.drarenor.athena.semc.mapper.portal;

import org.apache.ibatis.annotations.Select;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.ThirdTodoConfig;

import org.apache.ibatis.annotations.Param;

public interface ThirdTodoConfigMapper extends BaseMapper<ThirdTodoConfig> {
    /**
     * The app id may match either app_code or application_app_id. A non-empty appCode adds an
     * exact app_code match, and only the highest-id row is returned.
     */
    @InterceptorIgnore(tenantLine = "true")
    @Select("<script>select * from t_third_todo_config where (app_code = #{appId} or application_app_id = #{appId})<if test='appCode != null and appCode != \"\"'> and app_code = #{appCode}</if> order by id desc limit 1</script>")
    ThirdTodoConfig getToDoConfigBy(@Param("appCode") String appCode,@Param("appId") String appId);
}
