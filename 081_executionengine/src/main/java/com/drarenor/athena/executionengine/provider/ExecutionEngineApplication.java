/*
 * Runs at module start: reads the region setting, configures the data source proxy and trans SDKs
 * with fixed service addresses, logs completion and returns true.
 */
package com.drarenor.athena.executionengine.provider;

import com.drarenor.app.common.DWApplicationPropertiesUtils;
import com.drarenor.athena.executionengine.constant.ModuleProperty;
import com.drarenor.athena.executionengine.trans.init.TransSdkInitialize;
import com.drarenor.athena.smartdata.sdk.DatasourceProxyInitialize;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Module start: points the smart data SDK at BMD/DCP (region datasourceProxy.region, addresses
 * bmd.domain.url and dcp.domain.url) and the trans SDK at ThemeMap.
 */
@Service
public class ExecutionEngineApplication implements IExecutionEngineApplication {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExecutionEngineApplication.class);

    @Override
    public Object appLicationMain() {
        String region = DWApplicationPropertiesUtils.getProperty("application", "datasourceProxy.region");
        // The region is passed exactly as the application properties return it, together with the
        // two general service addresses.
        DatasourceProxyInitialize.initConfig(region, ModuleProperty.BMD_GENERAL_URL, ModuleProperty.DCP_GENERAL_URL);
        TransSdkInitialize.initConfig(ModuleProperty.THEMEMAP_DOMAIN_URL);
        // Logs that startup finished, together with the ThemeMap address in use.
        LOGGER.info("执行引擎启动完成, ThemeMap:{}", ModuleProperty.THEMEMAP_DOMAIN_URL);
        // Returns true on every completed start; an exception from either init call propagates
        // instead.
        return true;
    }
}
