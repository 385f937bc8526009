package com.drarenor.athena.cdme.provider;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWOnLoad;
import com.drarenor.app.service.DWService;

/**
 * Declares the application's entry method, which carries the framework's load-time and
 * anonymous-access annotations.
 */
public interface IMonitorEngineApplication extends DWService {

    @AllowAnonymous
    @DWOnLoad
    Object applicationMain();
}
