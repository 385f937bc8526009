// A stand-in for the platform's DAP framework: the error codes and message prefixes of failed load-balanced routes.
package com.drarenor.loadbalance.util;

public class HttpRouteUtils {

    public static final String INSTANCE_NOT_FOUND_ERROR_CODE = "P.DAP.500.0101";
    /** followed by the host name that has no instance */
    public static final String INSTANCE_NOT_FOUND_ERROR_MESSAGE = "No service instance found for host: ";
    public static final String STATEMODE_INSTANCE_NOT_FOUND_ERROR_CODE = "P.DAP.500.0102";
    /** followed by the service id that has no state-mode instance */
    public static final String STATEMODE_INSTANCE_NOT_FOUND_ERROR_MESSAGE = "No state-mode service instance found for service: ";
}
