/*
 * Base class for API-execute-error handlers. It injects the backlog mapper and the BPM activity,
 * step and workitem mappers by resource name, so every subclass uses the same data access. It also
 * exposes the test-environment flag from EnvProperties; subclasses still supply the supported keys
 * and the handling.
 */
package com.drarenor.athena.atmc.apiExecuteError.handler;

import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;

import javax.annotation.Resource;

public abstract class AbstractApiExecuteErrorHandler implements ApiExecuteErrorHandler {

    @Resource
    protected BacklogMapper backlogMapper;
    @Resource
    protected BpmActivityMapper bpmActivityMapper;
    @Resource
    protected BpmActivityStepMapper bpmActivityStepMapper;
    @Resource
    protected BpmActivityWorkitemMapper bpmActivityWorkitemMapper;
    @Resource
    private EnvProperties envProperties;

    /**
     * Returns true exactly when EnvProperties reports a test environment, so a subclass can check
     * it before handling.
     */
    protected boolean skipHandleInTestEnv() {
        return envProperties.isTestEnv();
    }
}
