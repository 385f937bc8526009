/*
 * Declares two void operations, each taking a LcdpPublishParam.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy;

import com.drarenor.athena.athena_deployer_service.domain.param.LcdpPublishParam;

public interface LcdpService {
    void publish(LcdpPublishParam lcdpPublishParam);
    void tbbAuthorize(LcdpPublishParam lcdpPublishParam);
}
