/*
 * Spring configuration that waits until its dependencies are injected and then installs this
 * module's retry event handler on the injected HTTP retry manager, so retries there consult that
 * handler first.
 */
package com.drarenor.athena.apimgmt.infra.dap.config;

import com.drarenor.athena.apimgmt.infra.dap.http.ApiDWHttpRetryEventHandler;
import com.drarenor.http.client.DWHttpRetryManager;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ApimgmtDapConfig implements InitializingBean {

    @Autowired
    private DWHttpRetryManager dwHttpRetryManager;

    @Override
    public void afterPropertiesSet() {
        dwHttpRetryManager.setRetryEventHandler(new ApiDWHttpRetryEventHandler());
    }

}
