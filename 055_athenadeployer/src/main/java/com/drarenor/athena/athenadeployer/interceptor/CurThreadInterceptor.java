/*
 * Spring MVC interceptor that keeps per-request flags in CurThreadInfoUtils; preHandle always
 * returns true, so it never stops a request.
 */
package com.drarenor.athena.athenadeployer.interceptor;

import com.drarenor.athena.athenadeployer.utils.CurThreadInfoUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 请求开始时由 individualCase 请求头记下个案情境，请求结束时清理当前线程的部署任务与个案情境
 */
public class CurThreadInterceptor implements HandlerInterceptor {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        // A missing header, or any value other than true in any letter case, parses to false.
        CurThreadInfoUtils.setIndividualCase(Boolean.parseBoolean(request.getHeader("individualCase")));
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        // afterCompletion runs even when the handler threw, so values set for this request are
        // cleared before the thread serves another one.
        CurThreadInfoUtils.removeDeployTaskInfo();
        CurThreadInfoUtils.removeIndividualCase();
    }
}
