/*
 * Lazily builds one DMC client from the configured DMC URI and fixed credentials, and keeps it in
 * a static field so that later getInstance calls reuse it.
 */
package com.drarenor.athena.ania.configuration;

import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.dap.middleware.dmc.DMC;
import com.drarenor.dap.middleware.dmc.DMCBuilder;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class DmcClient {
    @Resource
    private EnvProperties envProperties;
    private static DMC instance;

    public DMC getInstance(){
        if (instance == null) {
            instance = DMCBuilder.create().build(envProperties.getDmcUri(),"entrance","<DMC_PASSWORD>","intelligententry");
        }
        return instance;
    }
}
