/*
 * Declares three void operations, each taking an AdTemplatePublishParam, plus a V2 twin of each
 * with an identical signature.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy;

import com.drarenor.athena.athena_deployer_service.domain.param.AdTemplatePublishParam;

public interface AdTemplateService {
    void publish(AdTemplatePublishParam adTemplatePublishParam);
    void publishScDispatcherTemplate(AdTemplatePublishParam adTemplatePublishParam);
    void disableTemplateAllVersion(AdTemplatePublishParam param);


    /**
     * These V2 methods mirror the three above parameter for parameter. The compiler cannot flag a
     * call sent to the wrong generation.
     */
    void publishV2(AdTemplatePublishParam adTemplatePublishParam);
    void publishScDispatcherTemplateV2(AdTemplatePublishParam adTemplatePublishParam);
    void disableTemplateAllVersionV2(AdTemplatePublishParam param);
}
