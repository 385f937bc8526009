/*
 * Adds routing, identity, trace and locale headers to each outgoing RestTemplate request from the
 * current thread's auth context, the SLF4J MDC and Spring's LocaleContextHolder, then passes the
 * request on unchanged otherwise. Headers the caller already set are kept for every key except
 * security-token. The token headers use the proxy token when one exists and otherwise the
 * logged-in user's token. routerKey is resolved last, because its final fallback looks up the
 * tenant from whichever token header ended up on the request.
 */
package com.drarenor.athena.ania.configuration;

import com.drarenor.athena.ania.dto.AthenaUserDto;
import com.drarenor.athena.ania.helper.IamHelper;
import com.drarenor.athena.appcore.auth.AppAuthContext;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.io.IOException;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.StringUtils;

/**
 * rest template拦截器
 **/
@Slf4j
public class RestTemplateInterceptor implements ClientHttpRequestInterceptor {

    /**
     * Used only when no routerKey can be taken from the MDC or the auth context.
     */
    @Autowired
    private IamHelper iamHelper;

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        HttpHeaders headers = request.getHeaders();
        AppAuthContext appAuthContext = AppAuthContextHolder.getContext();
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        String securityToken = AppAuthContextHolder.getContext().getSecurityToken();
        // This one is appended with add and no containsKey check, so a security-token the caller
        // already set gets a second value.
        if (!StringUtils.isEmpty(securityToken)) {
            headers.add("security-token", securityToken);
        }
        // A non-empty proxy token takes priority; with no proxy token and no authored user,
        // neither token header is set here.
        if (StringUtils.isEmpty(appAuthContext.getProxyToken())) {
            if (authoredUser != null) {
                //兼容带有digi-前缀的token
                if (!headers.containsKey("digi-middleware-auth-user")) {
                    headers.add("digi-middleware-auth-user", authoredUser.getToken());
                }
                if (!headers.containsKey("token")) {
                    //添加上header的token到下游微服务调用时使用
                    headers.add("token", authoredUser.getToken());
                }
            }
        } else {
            if (!headers.containsKey("digi-middleware-auth-user")) {
                headers.add("digi-middleware-auth-user", appAuthContext.getProxyToken());
            }
            if (!headers.containsKey("token")) {
                //添加上header的token到下游微服务调用时使用
                headers.add("token", appAuthContext.getProxyToken());
            }
        }
        // Copied only when the MDC holds a traceId, so requests made outside a traced thread carry
        // none.
        if (!headers.containsKey("traceId") && MDC.get("traceId") != null) {
            headers.add("traceId", MDC.get("traceId"));
        }
        // locale and lang receive the same string, for example "zh_CN" for a simplified Chinese
        // locale.
        if (!headers.containsKey("locale")) {
            headers.add("locale", LocaleContextHolder.getLocale().toString());
        }

        if (!headers.containsKey("lang")) {
            headers.add("lang", LocaleContextHolder.getLocale().toString());
        }

        // Precedence: the MDC routerKey, then the proxy user's tenant, then the authored user's
        // tenant.
        if (!headers.containsKey("routerKey")) {
            String routerKey = MDC.get("routerKey");
            if (!StringUtils.isEmpty(routerKey)) {
                headers.add("routerKey", routerKey);
            } else if (AppAuthContextHolder.getContext().getProxyAuthoredUser() != null) {
                headers.add("routerKey", AppAuthContextHolder.getContext().getProxyAuthoredUser().getTenantId());
            } else if (authoredUser != null) {
                // 没有代理登录用户传递header中的
                headers.add("routerKey", authoredUser.getTenantId());
            }
        }

        // Last fallback: resolve the tenant from the token headers set above, preferring
        // digi-middleware-auth-user over token, and add routerKey only if the lookup returns a
        // user.
        if (!headers.containsKey("routerKey")) {
            String userToken = headers.getFirst("digi-middleware-auth-user");
            if (StringUtils.isEmpty(userToken)) {
                userToken = headers.getFirst("token");
            }
            AthenaUserDto user = iamHelper.getUserInfo(userToken);
            if(Objects.nonNull(user)) {
            	headers.add("routerKey", user.getTenantId());
            }
        }
       // Copies the service chain info from the MDC whenever the caller has not set it.
       if (!headers.containsKey("digi-dap-service-chain-info")) {
           headers.add("digi-dap-service-chain-info", MDC.get("digi-dap-service-chain-info"));
       }

        return execution.execute(request, body);
    }

}
