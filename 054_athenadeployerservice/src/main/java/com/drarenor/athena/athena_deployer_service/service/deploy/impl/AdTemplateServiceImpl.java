/*
 * Each method takes the template JSON from the parameter, converts it to AdTemplate, gets an
 * integration token for the current user's tenant from IamService, and hands both to one
 * SmartDataService call. The publish methods take their target tenants from tenantUsers, the
 * disable methods from tenantIds, and the dispatcher methods pass needRouterKey with null as the
 * third argument. The V2 variants also pass isCustom.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athena_deployer_service.domain.param.AdTemplatePublishParam;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athena_deployer_service.domain.template.AdTemplate;
import com.drarenor.athena.athena_deployer_service.service.deploy.AdTemplateService;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;
import com.drarenor.athena.athena_deployer_service.service.sd.SmartDataService;

import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class AdTemplateServiceImpl implements AdTemplateService {

    @Autowired
    private SmartDataService smartDataService;
    @Autowired
    private IamService iamService;

    @Override
    public void publish(AdTemplatePublishParam adTemplatePublishParam) {
        JSONObject adTemplate = adTemplatePublishParam.getAdTemplate();
        AthenaUser currentUser = adTemplatePublishParam.getCurrentUser();
        // The token belongs to the caller's tenant, even though the call below targets the whole
        // list of tenants.
        String token = iamService.getIntegrationToken(currentUser.getTenantId());
        // Tenant ids keep the order of tenantUsers, and duplicates are not removed.
        List<String> tenantIds = adTemplatePublishParam.getTenantUsers().stream().map(TenantUser::getTenantId).collect(Collectors.toList());
        smartDataService.batchPublish(token,tenantIds, adTemplate.toJavaObject(AdTemplate.class));
    }

    @Override
    public void publishScDispatcherTemplate(AdTemplatePublishParam adTemplatePublishParam) {
        JSONObject adTemplate = adTemplatePublishParam.getAdTemplate();
        AthenaUser currentUser = adTemplatePublishParam.getCurrentUser();
        String token = iamService.getIntegrationToken(currentUser.getTenantId());
        // The dispatcher publish is addressed by router key instead of a tenant list, so
        // tenantUsers is not read here.
        smartDataService.publish(token,adTemplatePublishParam.getNeedRouterKey(),null, adTemplate.toJavaObject(AdTemplate.class));
    }

    @Override
    public void disableTemplateAllVersion(AdTemplatePublishParam adTemplatePublishParam) {
        JSONObject adTemplate = adTemplatePublishParam.getAdTemplate();
        // Disabling reads tenantIds directly, unlike publish, which derives them from tenantUsers.
        List<String> tenantIds = adTemplatePublishParam.getTenantIds();
        AthenaUser currentUser = adTemplatePublishParam.getCurrentUser();
        String token = iamService.getIntegrationToken(currentUser.getTenantId());
        smartDataService.batchDisable(token,tenantIds, adTemplate.toJavaObject(AdTemplate.class));
    }

    @Override
    public void publishV2(AdTemplatePublishParam adTemplatePublishParam) {
        JSONObject adTemplate = adTemplatePublishParam.getAdTemplate();
        AthenaUser currentUser = adTemplatePublishParam.getCurrentUser();
        String token = iamService.getIntegrationToken(currentUser.getTenantId());
        List<String> tenantIds = adTemplatePublishParam.getTenantUsers().stream().map(TenantUser::getTenantId).collect(Collectors.toList());
        // Same flow as publish, with the extra isCustom flag passed through unchanged.
        smartDataService.batchPublishV2(token,tenantIds, adTemplate.toJavaObject(AdTemplate.class),adTemplatePublishParam.getIsCustom());
    }

    @Override
    public void publishScDispatcherTemplateV2(AdTemplatePublishParam adTemplatePublishParam) {
        JSONObject adTemplate = adTemplatePublishParam.getAdTemplate();
        AthenaUser currentUser = adTemplatePublishParam.getCurrentUser();
        String token = iamService.getIntegrationToken(currentUser.getTenantId());
        // V2 counterpart of the dispatcher publish, also passing isCustom.
        smartDataService.publishV2(token,adTemplatePublishParam.getNeedRouterKey(),null, adTemplate.toJavaObject(AdTemplate.class),adTemplatePublishParam.getIsCustom());
    }

    @Override
    public void disableTemplateAllVersionV2(AdTemplatePublishParam adTemplatePublishParam) {
        JSONObject adTemplate = adTemplatePublishParam.getAdTemplate();
        List<String> tenantIds = adTemplatePublishParam.getTenantIds();
        AthenaUser currentUser = adTemplatePublishParam.getCurrentUser();
        String token = iamService.getIntegrationToken(currentUser.getTenantId());
        // Disables every version for the listed tenants, passing isCustom.
        smartDataService.batchDisableV2(token,tenantIds, adTemplate.toJavaObject(AdTemplate.class),adTemplatePublishParam.getIsCustom());
    }
}
