/*
 * Holds the header names that AbsProxyService uses to inject and mask credentials and routing. It
 * also declares the accessors every proxy service exposes.
 */
package com.drarenor.athena.bpm.api;

public interface ProxyService {
    /**
     * These four token headers are the ones that isSecretHeader hides in API logs.
     */
    String IAM_USER_TOKEN = "digi-middleware-auth-user";
    String IAM_APP_TOKEN = "digi-middleware-auth-app";
    String SECURITY_TOKEN = "security-token";
    String ROUTER_KEY = "routerKey";

    String DAP_API_TOKEN = "token";

    String HEADER_LOCALE_KEY = "locale";

    String getDomainUrl();

    String getAppId();

    boolean isNeedAppToken();

}
