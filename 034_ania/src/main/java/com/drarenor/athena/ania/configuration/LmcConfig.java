/*
 * Creates the primary LMCClient from the rest-url.lmc endpoint, which defaults to an empty string,
 * on top of a DefaultServiceClient bean.
 */
package com.drarenor.athena.ania.configuration;

import com.drarenor.dap.middleware.lmc.LMCClient;
import com.drarenor.dap.middleware.lmc.http.comm.DefaultServiceClient;
import com.drarenor.dap.middleware.lmc.http.comm.ServiceClient;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
public class LmcConfig {
    @Value("${rest-url.lmc:}")
    private String endpoint;
    /**
     * This property has no default, so startup fails if athena.logger.app is not set.
     */
    @Value("${athena.logger.app}")
    private String app;

    @Bean
    @Primary
    public LMCClient lMCClient() {
        // Inside this @Configuration class, the call returns the serviceClient bean, so the LMC
        // client and the container share one instance.
        ServiceClient serviceClient = serviceClient();
        return new LMCClient(this.endpoint, "athena-ania", serviceClient);
    }

    @Bean
    public ServiceClient serviceClient(){
        DefaultServiceClient defaultServiceClient = new DefaultServiceClient();
        return defaultServiceClient;
    }
}
