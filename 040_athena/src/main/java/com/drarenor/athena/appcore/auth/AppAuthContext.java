/*
 * Authentication state that RestTemplateAddTokenInterceptor reads: the users, the security and
 * proxy tokens, and the request headers.
 */
package com.drarenor.athena.appcore.auth;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import lombok.Data;

import java.util.Map;

@Data
public class AppAuthContext {

    private AuthoredUser authoredUser;

    private AuthoredUser proxyAuthoredUser;

    private AuthoredUser integrationAuthoredUser;

    private String securityToken;

    private String proxyToken;

    private Map<String, Object> requestHeader;
}
