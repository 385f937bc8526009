// A stand-in for the platform's DAP framework: no state-mode instance serves the routed service.
package com.drarenor.loadbalance.exception;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.loadbalance.util.HttpRouteUtils;

public class DWStateModeServiceNotFoundException extends DWRuntimeException {

    public DWStateModeServiceNotFoundException(String serviceId) {
        super(HttpRouteUtils.STATEMODE_INSTANCE_NOT_FOUND_ERROR_CODE, HttpRouteUtils.STATEMODE_INSTANCE_NOT_FOUND_ERROR_MESSAGE + serviceId);
    }
}
