/*
 * Reads the routerKey header on each request and hands a non-empty value to CurThreadInfoUtils
 * before the rest of the filter chain runs. It removes that value once the chain finishes or
 * throws.
 */
package com.drarenor.athena.athena_deployer_service.config;

import com.drarenor.athena.athena_deployer_service.util.CurThreadInfoUtils;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 请求filter
 */
@Slf4j
@Service
public class RequestFilter extends OncePerRequestFilter {
    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        //从请求头取routerKey
        String routerKey = request.getHeader("routerKey");
        StringBuffer requestURL = request.getRequestURL();
        // Spring's isEmpty rejects only null and ""; a header of " " is still stored.
        if (StringUtils.isEmpty(routerKey)) {
            log.warn("no routerKey in current invoke url：{}", requestURL);
        } else {
            CurThreadInfoUtils.setRouterKey(routerKey);
        }

        // A ServletException is wrapped in an unchecked RuntimeException, while an IOException
        // passes through unchanged.
        try {
            filterChain.doFilter(request, response);
        } catch (ServletException e) {
            throw new RuntimeException(e);
        } finally {
            //请求完成后，清除当前请求线程中存储的变量
            CurThreadInfoUtils.removeRouterKey();
        }
    }


}
