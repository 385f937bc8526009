/*
 * Around every method under the controller package, logs a request summary before the call and the
 * JSON of the return value after it, tagging log lines through the MDC with a fresh RequestId and
 * the host IP. The summary map holds the HTTP method, the URI, the routerkey header and a client
 * IP from collectHeaderParam and getRemoteIp, plus the JSON of the arguments. Exceptions while
 * building the summary are only logged, so they do not stop the controller call. Exceptions from
 * the call itself are logged and rethrown, and the MDC is cleared once the call returns or throws.
 */
package com.drarenor.athena.athena_deployer_service.aop;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSONObject;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.MDC;
import org.springframework.stereotype.Component;
import org.springframework.validation.BindingResult;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 用于打印接口请求参数，记录请求入参
 */
@Aspect
@Component
@Slf4j
public class RequestLogAspect {

    /**
     * 切点表达式
     */
    @Pointcut("execution(* com.drarenor.athena.athena_deployer_service.controller..*.*(..))")
    public void logPointCut() {
    }

    /**
     * Both MDC keys are set before the summary is logged, so they are available to the summary
     * line and to lines logged during the controller call.
     */
    @Around("logPointCut()")
    public Object around(ProceedingJoinPoint point) throws Throwable {

        //请求详情信息
        try {
            //设置日志Id跟踪
            getLocalIp();
            MDC.put("RequestId", IdUtil.fastSimpleUUID());
            // Null when the current thread has no bound web request; then only requestParam, if
            // there are arguments, goes into the map.
            ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            HashMap<String, Object> requestInfo = new HashMap<>();
            if (servletRequestAttributes != null) {
                HttpServletRequest request = servletRequestAttributes.getRequest();
                requestInfo.put("method", request.getMethod());
                requestInfo.put("requestUri", request.getRequestURI());
                //收集请求头参数
                collectHeaderParam(request, requestInfo);
            }

            //获取请求参数
            Object[] args = point.getArgs();
            if (args != null && args.length > 0) {
                List<Object> arguments = new ArrayList<>();
                for (Object arg : args) {
                    // Servlet request/response and BindingResult arguments are dropped before JSON
                    // serialisation; e.g. arguments (UserDto, HttpServletRequest) log a
                    // one-element array.
                    if (arg instanceof ServletRequest || arg instanceof ServletResponse || arg instanceof BindingResult) {
                        continue;
                    }
                    arguments.add(arg);
                }
                requestInfo.put("requestParam", JSONObject.toJSONString(arguments));
            }
            log.info("request result:{}", requestInfo);
        } catch (Exception e) {
            log.error("RequestLogAspect exception:{}", e.getMessage(), e);
        }


        //正常请求执行具体方法
        try {
            Object proceed = null;
            try {
                proceed = point.proceed();
                //请求返回值也打印一下
                try {
                    // Serialisation failures here are only logged, so the result is still
                    // returned.
                    log.info("request end:{}", JSONObject.toJSONString(proceed));
                } catch (Exception e) {
                    log.error("json exception:{}", e.getMessage(), e);
                }
            } catch (Exception e) {
                // Only Exception is caught; an Error propagates without this log line, and the
                // finally below clears the MDC either way.
                log.error("point proceed exception:{}", e.getMessage(), e);
                throw e;
            }
            return proceed;
        } finally {
            MDC.clear();
        }


    }


    /**
     * The header name is compared exactly and case-sensitively with routerkey.
     */
    private void collectHeaderParam(HttpServletRequest request, HashMap<String, Object> requestInfo) {
        Enumeration<String> headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();
            if ("routerkey".equals(headerName)) {
                requestInfo.put(headerName, request.getHeader(headerName));
            }
        }
        getRemoteIp(request, requestInfo);
    }


    /**
     * Runs on every request; an unresolvable local host is logged and leaves hostIp unset.
     */
    private void getLocalIp() {
        InetAddress localHost;
        try {
            localHost = InetAddress.getLocalHost();
            String ip = localHost.getHostAddress();
            MDC.put("hostIp", ip);
        } catch (UnknownHostException e) {
            log.error("getLocalIp exception:{}", e.getMessage(), e);
        }
    }

    private void getRemoteIp(HttpServletRequest request, Map<String, Object> requestInfo) {
        String clientIP = request.getHeader("X-Forwarded-For");
        if (StringUtils.isBlank(clientIP) || "unknown".equalsIgnoreCase(clientIP)) {
            clientIP = request.getHeader("X-Real-IP");
        }

        if (StringUtils.isBlank(clientIP) || "unknown".equalsIgnoreCase(clientIP)) {
            clientIP = request.getRemoteAddr();
        }
        requestInfo.put("remoteIp", clientIP);
    }
}
