package com.drarenor.athena.semc.mapper.bench;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.bench.ThirdJobConfig;

import org.apache.ibatis.annotations.Param;

public interface ThirdJobConfigMapper extends BaseMapper<ThirdJobConfig> {
    /**
     * The tenant line is ignored; only appCode and appId select the row.
     */
    @InterceptorIgnore(tenantLine="true")
    ThirdJobConfig getJobConfigBy(@Param(value = "appCode") String appCode,@Param(value = "appId") String appId);
}
