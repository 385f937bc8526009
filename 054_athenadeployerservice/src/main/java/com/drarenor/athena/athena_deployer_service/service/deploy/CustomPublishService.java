/*
 * Declares thirteen void publish operations, and every one takes a single CustomPublishParam. The
 * parameter type does not tell the variants apart, so the caller chooses the behaviour by which
 * method it invokes.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy;

import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;

public interface CustomPublishService {
    void customPublish(CustomPublishParam customPublishParam);
    void customTenantDtdPublish(CustomPublishParam customPublishParam);
    void customModelPublish(CustomPublishParam customPublishParam);
    void customKitPublish(CustomPublishParam customPublishParam);
    void customDataViewPublish(CustomPublishParam customPublishParam);
    void customMobilePageDesignPublish(CustomPublishParam customPublishParam);
    void customProcessPublish(CustomPublishParam customPublishParam);
    void customEventPublish(CustomPublishParam customPublishParam);
    void customAppParamPublish(CustomPublishParam customPublishParam);
    void customDataFlowPublish(CustomPublishParam customPublishParam);
    void customScenePublish(CustomPublishParam customPublishParam);
    /**
     * Its parameter is named customPublish, unlike the others, but its type is the same
     * CustomPublishParam.
     */
    void customTenantProcessPublish(CustomPublishParam customPublish);
    void singleModulePublishV2(CustomPublishParam customPublishParam);
}
