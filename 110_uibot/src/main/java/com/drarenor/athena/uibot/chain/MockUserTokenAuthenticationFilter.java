/*
 * Servlet filter that installs a placeholder user into the app auth context when no user is set,
 * so code further down sees a user. It always clears that context after the rest of the chain has
 * run.
 */
package com.drarenor.athena.uibot.chain;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.slf4j.MDC;
import org.springframework.core.Ordered;
import org.springframework.util.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;

public class MockUserTokenAuthenticationFilter extends OncePerRequestFilter implements Ordered {


    @Override
    public int getOrder() {
        // Integer.MIN_VALUE is the highest precedence under Ordered, so this filter sorts ahead of
        // other ordered filters.
        return Integer.MIN_VALUE;
    }

    @Override
    @SneakyThrows
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
                                    FilterChain chain) {

        // A user who is already present is left as is, but the context is still cleared in the
        // finally block below.
        if (AppAuthContextHolder.getContext().getAuthoredUser() == null) {
            AuthoredUser authoredUser = new AuthoredUser();
            authoredUser.setTenantId("mock");
            authoredUser.setTenantName("mock");
            authoredUser.setTenantSid(-1L);
            authoredUser.setUserId("-1");
            authoredUser.setUserName("mock");
            authoredUser.setToken("mock");
            // The same user object is stored under both request attributes, and below as both the
            // proxy user and the regular user of the context.
            request.setAttribute("digi-middleware-proxy-auth-user-data", authoredUser);
            request.setAttribute("digi-middleware-auth-user-data", authoredUser);
            // A missing header makes getHeader return null, and that null is then stored as the
            // token.
            String securityToken = request.getHeader("security-token");
            String proxyToken = request.getHeader("proxy_token");
            AppAuthContextHolder.getContext().setProxyAuthoredUser(authoredUser);
            AppAuthContextHolder.getContext().setSecurityToken(securityToken);
            AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
            AppAuthContextHolder.getContext().setProxyToken(proxyToken);

            String routerKey = request.getHeader("routerKey");
            // hasText rejects null, empty and whitespace-only values, so only a real router key
            // reaches the MDC.
            if (StringUtils.hasText(routerKey)) {
                MDC.put("routerKey", routerKey);
            }
        }

        try {
            chain.doFilter(request, response);
        } finally {
            // The context is cleared after the rest of the chain has run, also when doFilter
            // throws.
            AppAuthContextHolder.clearContext();
        }
    }
}
