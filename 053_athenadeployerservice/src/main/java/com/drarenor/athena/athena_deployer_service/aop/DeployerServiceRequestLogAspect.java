/*
 * Logs each call into a controller method: before the call it records the HTTP method, URI,
 * routerkey header, client IP and the JSON form of the arguments, and after the call it records
 * the JSON form of the return value. around() runs for every method matched by logPointCut(), and
 * collectHeaderParam() and getRemoteIp() fill the same inParam map that is logged once.
 * getLocalIp() and the RequestId put values into the thread's MDC so later log lines can carry
 * them. The finally block clears the MDC once the call ends.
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

@Aspect
@Component
@Slf4j
public class DeployerServiceRequestLogAspect {

    public DeployerServiceRequestLogAspect() {
    }

    /**
     * 定义一个切入点：controller包及其子包下所有类的任意方法（任意返回值、任意参数）.
     */
    @Pointcut("execution(* com.drarenor.athena.athena_deployer_service.controller..*.*(..))")
    public void logPointCut() {
    }

    /**
     * 环绕通知 : 记录请求内容与返回结果
     */
    @Around("logPointCut()")
    public Object around(ProceedingJoinPoint point) throws Throwable {
        // Everything before proceed() is logging only: any Exception here is logged and swallowed,
        // so a failure while gathering request details never stops the controller method from
        // running.
        try {
            //读取项目IP
            getLocalIp();
            //每次调用时生成一个RequestId
            String requestId = IdUtil.fastSimpleUUID();
            // RequestId goes into the MDC so every log line on this thread can carry the same id
            // until MDC.clear() in the finally block; fastSimpleUUID gives a UUID string without
            // dashes.
            MDC.put("RequestId", requestId);
            //接受请求，记录请求内容
            ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            HashMap<String, Object> inParam = new HashMap<>();
            // Attributes are null when the call does not run on a request-bound thread; then only
            // the arguments are logged.
            if (attributes != null) {
                HttpServletRequest request = attributes.getRequest();
                inParam.put("method", request.getMethod());
                inParam.put("requestUri", request.getRequestURI());
                collectHeaderParam(request, inParam);
            }
            //请求参数
            Object[] args = point.getArgs();
            // With no arguments the requestParam key is left out of the map entirely instead of
            // being logged as an empty array.
            if (args != null && args.length > 0) {
                List<Object> collect = new ArrayList<>();
                for (Object arg : args) {
                    // Servlet request and response objects and Spring's BindingResult are dropped
                    // so only payload arguments are serialized; for example, arguments (body,
                    // BindingResult) log as a one-element JSON array.
                    if (!(arg instanceof ServletRequest || arg instanceof ServletResponse || arg instanceof BindingResult)) {
                        collect.add(arg);
                    }
                }
                inParam.put("requestParam", JSONObject.toJSONString(collect));
            }
            log.info("request result:{}", inParam);
        } catch (Exception e) {
            log.error("RequestLogAspect exception:{}", e.getMessage(), e);
        }
        try {
            Object proceed;
            // Failures of the controller method are logged and rethrown unchanged; only Exception
            // is caught, so Errors and other Throwables pass through without this log line.
            try {
                proceed = point.proceed();
            } catch (Exception e) {
                log.error("point proceed exception:{}", e.getMessage(), e);
                throw e;
            }
            // Serializing the return value can fail for objects fastjson cannot handle; that
            // failure is logged and the real result is still returned.
            try {
                log.info("request end:{}", JSONObject.toJSONString(proceed));
            } catch (Exception e) {
                log.error("json exception:{}", e.getMessage(), e);
            }
            return proceed;
        } finally {
            // clear() removes every MDC key on this thread, including RequestId, hostIp and any
            // key set during the call, so a pooled thread starts its next request without them.
            MDC.clear();
        }
    }

    /**
     * There are many kinds of params, now collect the useful header param for us
     *
     * @param request
     * @param inParam
     */
    private void collectHeaderParam(final HttpServletRequest request, final HashMap<String, Object> inParam) {
        // Only a header whose name is exactly routerkey, as the container reports it, is copied;
        // the switch compares case-sensitively, so other spellings are skipped.
        Enumeration<String> headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String s = headerNames.nextElement();
            switch (s) {
                case "routerkey":
                    inParam.put(s, request.getHeader(s));
                    break;
                default:
                    break;
            }
        }

        // The remote IP is added after the header scan even when the request has no headers at
        // all.
        getRemoteIp(request, inParam);
    }

    /**
     * 设置当前服务IP到MDC
     */
    private void getLocalIp() {
        try {
            // Resolved on every intercepted call; if the local host cannot be resolved, the error
            // is logged and hostIp is simply not put into the MDC.
            InetAddress localHost = InetAddress.getLocalHost();
            String ip = localHost.getHostAddress();
            MDC.put("hostIp", ip);
        } catch (UnknownHostException e) {
            log.error("getLocalIp exception:{}", e.getMessage(), e);
        }
    }

    /**
     * 获取请求过来的服务IP地址
     *
     * @param request
     * @param inParam
     */
    private void getRemoteIp(final HttpServletRequest request, final Map<String, Object> inParam) {
        // Tries X-Forwarded-For, then X-Real-IP, then the socket address; a blank value or the
        // literal unknown in any case counts as missing. The header is stored whole, so a proxy
        // chain "a, b" is logged as that full string.
        String clientIP = request.getHeader("X-Forwarded-For");
        if (StringUtils.isBlank(clientIP) || "unknown".equalsIgnoreCase(clientIP)) {
            clientIP = request.getHeader("X-Real-IP");
        }
        if (StringUtils.isBlank(clientIP) || "unknown".equalsIgnoreCase(clientIP)) {
            clientIP = request.getRemoteAddr();
        }
        inParam.put("remoteIp", clientIP);
    }
}
