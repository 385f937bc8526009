package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.ThirdTodoConfig;

import org.apache.ibatis.annotations.Param;

/**
 * Mapper for third-party to-do configuration entries.
 */
public interface ThirdTodoConfigMapper extends BaseMapper<ThirdTodoConfig> {
    /**
     * Looks up a config by appCode and appId across every tenant because tenant filtering is
     * skipped.
     */
    @InterceptorIgnore(tenantLine = "true")
    ThirdTodoConfig getToDoConfigBy(@Param("appCode") String appCode,@Param("appId") String appId);
}
