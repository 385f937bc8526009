/*
 * Binds the routerKey request header to the current thread through
 * DeployerServiceCurThreadInfoUtils for the length of one request and unbinds it when the filter
 * chain returns. Requests that InterceptorVirtualAppUtil does not judge to belong to
 * DEPLOYER_SERVICE skip the filter.
 */
package com.drarenor.athena.athena_deployer_service.config;

import com.drarenor.athena.athena_deployer_service.util.DeployerServiceCurThreadInfoUtils;
import com.drarenor.athena.enums.VirtualApp;
import com.drarenor.athena.utils.InterceptorVirtualAppUtil;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;

//需要获取threadlocal的数据，所以实现这个类来处理。
@Component
@Slf4j
public class RequestFilter extends OncePerRequestFilter {
    /**
     * Returning true skips the filter, so the key is bound only when judgeVirtualApp returns true
     * for DEPLOYER_SERVICE.
     */
    @Override
    protected boolean shouldNotFilter(HttpServletRequest request) {
        // 此处通过判断来做不同的处理
        // true : 不使用该filter
        return !InterceptorVirtualAppUtil.judgeVirtualApp(request, VirtualApp.DEPLOYER_SERVICE);
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        String routerKey = request.getHeader("routerKey");
        StringBuffer requestURL = request.getRequestURL();//记录当前调用的url是哪个，用于排查进而确认原因
        // A missing or empty routerKey header is only warned about, with the full request URL; the
        // request still continues down the chain with nothing stored.
        if (StringUtils.isEmpty(routerKey)) {
            log.warn("no routerKey in current invoke url：{}", requestURL);
        } else {
            DeployerServiceCurThreadInfoUtils.setRouterKey(routerKey);
        }
        try {
            filterChain.doFilter(request, response);
        } finally {
            // Removed in finally, even if the chain throws, so the key set for this request does
            // not stay on the worker thread into a later request.
            DeployerServiceCurThreadInfoUtils.removeRouterKey();
        }
    }
}
