/*
 * Reads third-party job configuration, resolving one row per application.
 */
package com.drarenor.athena.semc.mapper.bench;

import org.apache.ibatis.annotations.Select;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.bench.ThirdJobConfig;

import org.apache.ibatis.annotations.Param;

public interface ThirdJobConfigMapper extends BaseMapper<ThirdJobConfig> {
    /**
     * appId matches either app_code or application_app_id. A non-null, non-empty appCode also
     * requires app_code to equal it, while "" is treated like null. The highest id wins, and the
     * result is null when nothing matches. Tenant filtering is off.
     */
    @InterceptorIgnore(tenantLine="true")
    @Select("<script>select * from t_third_job_config where (app_code = #{appId} or application_app_id = #{appId})<if test='appCode != null and appCode != \"\"'> and app_code = #{appCode}</if> order by id desc limit 1</script>")
    ThirdJobConfig getJobConfigBy(@Param(value = "appCode") String appCode,@Param(value = "appId") String appId);
}
