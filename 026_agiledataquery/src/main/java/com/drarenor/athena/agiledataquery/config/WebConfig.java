/*
 * Registers one Spring MVC interceptor. Before a handler runs, it builds an AthenaUser from the
 * current request and stores it through AthenaUserLocal, so code handling that request can read
 * the user without passing it along.
 */
package com.drarenor.athena.agiledataquery.config;

import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUser;
import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUserLocal;
import com.drarenor.athena.agiledataquery.utils.AthenaUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * The request's user for the synonym services, from the token, userId, userName, tenantId and locale
 * headers as DWServiceContext reads them.
 */
@Configuration
public class WebConfig implements WebMvcConfigurer {

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // No path patterns are given, so the interceptor applies to every path the dispatcher
        // handles.
        registry.addInterceptor(new HandlerInterceptor() {
            @Override
            public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
                // Only userName is read straight from the request header. User id, tenant id,
                // token and locale come from AthenaUtils helpers.
                AthenaUserLocal.setUser(AthenaUser.builder()
                        .userId(AthenaUtils.getUserId())
                        .userName(request.getHeader("userName"))
                        .tenantId(AthenaUtils.getTenantIdSilent())
                        .token(AthenaUtils.getHeaderToken())
                        .locale(AthenaUtils.getCurrentLocale())
                        .build());
                // Returning true lets every request go on to its handler, so this interceptor
                // never blocks one.
                return true;
            }
        });
    }
}
