/*
 * Service interface with a single argument-free method that carries both platform annotations and
 * returns an untyped Object.
 */
package com.drarenor.athena.executionengine.provider;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWOnLoad;
import com.drarenor.app.service.DWService;

public interface IExecutionEngineApplication extends DWService {
    /**
     * 服务启动時执行方法
     */
    @AllowAnonymous
    @DWOnLoad
    Object appLicationMain();
}
