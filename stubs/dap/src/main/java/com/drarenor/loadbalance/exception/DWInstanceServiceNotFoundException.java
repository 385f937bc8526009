// A stand-in for the platform's DAP framework: no instance serves the routed host.
package com.drarenor.loadbalance.exception;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.loadbalance.util.HttpRouteUtils;

public class DWInstanceServiceNotFoundException extends DWRuntimeException {

    public DWInstanceServiceNotFoundException(String hostName) {
        super(HttpRouteUtils.INSTANCE_NOT_FOUND_ERROR_CODE, HttpRouteUtils.INSTANCE_NOT_FOUND_ERROR_MESSAGE + hostName);
    }
}
