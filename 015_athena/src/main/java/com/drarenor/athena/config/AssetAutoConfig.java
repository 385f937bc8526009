/*
 * Registers a CommodityService bean, built as a GmcCommodityFacadeService, unless the context
 * already defines one. The class also binds properties under the designer.asset prefix.
 */
package com.drarenor.athena.config;

import com.drarenor.athena.http.iam.service.AppService;
import com.drarenor.athena.integration.assembly.facade.GmcCommodityFacadeService;
import com.drarenor.athena.integration.assembly.facade.IamApplicationFacadeService;
import com.drarenor.athena.integration.assembly.gmc.api.GmcCommodityApi;
import com.drarenor.athena.service.assembly.CommodityService;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;

@AutoConfiguration
@ConfigurationProperties(prefix = "designer.asset")
public class AssetAutoConfig {

    /**
     * The missing-bean condition lets an application supply its own CommodityService, which then
     * replaces this one.
     */
    @Bean
    @ConditionalOnMissingBean(value = CommodityService.class)
    public CommodityService commodityService(AssemblyProp assemblyProp,
                                             AppService appService,
                                             IamApplicationFacadeService iamApplicationService,
                                             GmcCommodityApi commodityApi) {
        // The assembly properties, app service, IAM application facade and GMC commodity API are
        // passed straight through to the facade's constructor.
        return new GmcCommodityFacadeService(assemblyProp,appService,iamApplicationService,commodityApi);
    }

}
