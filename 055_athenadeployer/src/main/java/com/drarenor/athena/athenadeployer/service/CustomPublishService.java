/*
 * Declares one publish operation driven entirely by a CustomPublishParam argument.
 */
package com.drarenor.athena.athenadeployer.service;

import com.drarenor.athena.athenadeployer.domain.deploy.CustomPublishParam;

public interface CustomPublishService {
    void publish(CustomPublishParam customPublishParam);
}
