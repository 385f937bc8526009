/*
 * Exposes monitor page size and offset time through a Spring bean, returning fixed values from
 * ConfigConstant rather than injected properties.
 */
package com.drarenor.athena.cdme.core.config;

import com.drarenor.athena.cdme.core.constant.ConfigConstant;

import org.springframework.context.annotation.Configuration;

/**
 * 对接 应用中心
 */
@Configuration
public class CdmeApplicationProp {

    public Integer getMonitorPageSize() {
        return ConfigConstant.MONITOR_PAGE_SIZE;
    }

    public Long getMonitorOffsetTime() {
        return ConfigConstant.MONITOR_OFFSET_TIME;
    }

}
