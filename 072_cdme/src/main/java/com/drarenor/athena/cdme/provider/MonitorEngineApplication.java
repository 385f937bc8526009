/*
 * Runs module start-up. It passes the configured ESP, MDC, TM and EOC domains to the ESP SDK, logs
 * the privatization, MQTT and page-size settings, and returns the page size as the start-up
 * result.
 */
package com.drarenor.athena.cdme.provider;

import com.drarenor.athena.cdme.core.constant.ConfigConstant;
import com.drarenor.athena.esp.sdk.init.EspSdkInitialize;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 模块启动: 读入侦测引擎的设置 (ConfigConstant), 设定 ESP SDK 的 ESP/MDC/KM/EOC 地址, 并记下部署方式
 */
@Service("cdmeMonitorEngineApplication")
public class MonitorEngineApplication implements IMonitorEngineApplication {

    private static final Logger LOGGER = LoggerFactory.getLogger(MonitorEngineApplication.class);

    @Override
    public Object applicationMain() {
        // The SDK domains are set before anything else in this method, so later SDK calls use
        // these values.
        EspSdkInitialize.initConfig(ConfigConstant.ESP_DOMAIN, ConfigConstant.MDC_DOMAIN, ConfigConstant.TM_DOMAIN, ConfigConstant.EOC_DOMAIN);
        LOGGER.info("侦测引擎启动, 私有化:{}, MQTT:{}, 分页数:{}", ConfigConstant.PRIVATIZATION, ConfigConstant.MQTT_OPEN,
                ConfigConstant.MONITOR_PAGE_SIZE);
        return ConfigConstant.MONITOR_PAGE_SIZE;
    }
}
