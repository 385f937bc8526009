/*
 * Declares publish and disable operations for an AdTemplate: single-tenant publish, batch publish
 * and batch disable over a tenant list, each with a V2 form that also takes an Integer isCustom;
 * every method takes the caller's token.
 */
package com.drarenor.athena.athena_deployer_service.service.sd;

import com.drarenor.athena.athena_deployer_service.domain.template.AdTemplate;

import java.util.List;

public interface SmartDataService {

    void publish(String token, Boolean needRouterKey, String tenantId, AdTemplate adTemplate);

    void batchPublish(String token, List<String> tenantIds, AdTemplate adTemplate);

    void batchDisable(String token, List<String> tenantIds, AdTemplate adTemplate);

    void publishV2(String token, Boolean needRouterKey, String tenantId, AdTemplate adTemplate, Integer isCustom);

    void batchPublishV2(String token, List<String> tenantIds, AdTemplate adTemplate, Integer isCustom);

    void batchDisableV2(String token, List<String> tenantIds, AdTemplate adTemplate, Integer isCustom);
}
