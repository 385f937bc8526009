/*
 * Adds identity headers to each outgoing RestTemplate call, using the AppAuthContext from
 * AppAuthContextHolder, and then passes the request on to the rest of the chain. Each header is
 * added only when it is absent, so headers the caller set explicitly win.
 */
package com.drarenor.athena.appcore.auth;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.io.IOException;

import org.slf4j.MDC;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.StringUtils;

/**
 * Passes the current thread's security token, user (or proxy) token, locale and router key on to
 * the called service; headers the caller already set are kept.
 */
public class RestTemplateAddTokenInterceptor implements ClientHttpRequestInterceptor {

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        HttpHeaders headers = request.getHeaders();
        AppAuthContext context = AppAuthContextHolder.getContext();
        AuthoredUser authoredUser = context.getAuthoredUser();
        if (StringUtils.hasText(context.getSecurityToken()) && !headers.containsKey("security-token")) {
            headers.add("security-token", context.getSecurityToken());
        }
        // A non-blank proxy token wins over the signed-in user's token, and with neither no token
        // headers are added. Example: proxyToken null and user token t1 puts t1 in both
        // digi-middleware-auth-user and token.
        String token = StringUtils.hasText(context.getProxyToken()) ? context.getProxyToken()
                : (authoredUser == null ? null : authoredUser.getToken());
        if (token != null) {
            if (!headers.containsKey("digi-middleware-auth-user")) {
                headers.add("digi-middleware-auth-user", token);
            }
            if (!headers.containsKey("token")) {
                headers.add("token", token);
            }
        }
        if (!headers.containsKey("locale")) {
            // Taken from the thread's current locale in LocaleContextHolder and written with
            // Locale.toString, for example zh_CN.
            headers.add("locale", LocaleContextHolder.getLocale().toString());
        }
        if (!headers.containsKey("routerKey")) {
            // Router key order: the MDC value first, then the proxy user's tenant id, then the
            // signed-in user's tenant id. A blank result adds no header at all.
            String routerKey = MDC.get("routerKey");
            if (!StringUtils.hasText(routerKey)) {
                AuthoredUser routeUser = context.getProxyAuthoredUser() != null ? context.getProxyAuthoredUser() : authoredUser;
                routerKey = routeUser == null ? null : routeUser.getTenantId();
            }
            if (StringUtils.hasText(routerKey)) {
                headers.add("routerKey", routerKey);
            }
        }
        return execution.execute(request, body);
    }
}
