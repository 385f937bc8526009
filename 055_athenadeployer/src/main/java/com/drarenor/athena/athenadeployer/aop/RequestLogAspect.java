/*
 * Wraps every method in the controller package and its subpackages to log each call. Before the
 * call it puts the host IP, a fresh request id and the current user name into the SLF4J MDC. It
 * then logs the method, URI, selected headers, client IP and the filtered arguments. After the
 * call it logs the JSON form of the result. Exceptions raised while gathering log data are logged
 * and swallowed. Exceptions from the controller are logged and rethrown. The MDC is cleared in
 * finally, so these keys last for one call only.
 */
package com.drarenor.athena.athenadeployer.aop;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;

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
 * @Description 请求日志切面
 */
@Slf4j
@Aspect
@Component
public class RequestLogAspect {

    @Pointcut("execution(* com.drarenor.athena.athenadeployer.controller..*.*(..))")
    public void logPointCut() {

    }

    @Around("logPointCut()")
    public Object around(ProceedingJoinPoint point) throws Throwable {
        // This block is best-effort: any Exception here is logged by the catch below, and the
        // controller method still runs.
        try {
            //获取本机ip
            this.getLocalIp();
            //生成requestId
            MDC.put("RequestId", IdUtil.fastSimpleUUID());
            // This is null when the call is not on a request-bound thread. In that case method,
            // URI, headers and remote IP are left out of the log.
            ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            HashMap<String, Object> requestInfo = new HashMap<>();
            try {
                // If the user can't be read, including a null user that fails on getUserName, the
                // MDC gets an empty name and requestInfo has no curUserName.
                AthenaUser currentUser = AthenaUserLocal.getUser();
                requestInfo.put("curUserName", currentUser.getUserName());
                MDC.put("curUserName", currentUser.getUserName());
            }catch (Exception e){
                MDC.put("curUserName", StringUtils.EMPTY);
            }

            //获取请求相关参数
            if (servletRequestAttributes != null) {
                HttpServletRequest request = servletRequestAttributes.getRequest();
                requestInfo.put("method", request.getMethod());
                requestInfo.put("requestUri", request.getRequestURI());
                this.collectHeaderParam(request, requestInfo);
            }
            // Arguments are logged only when there is at least one. A no-arg controller method
            // therefore has no requestParam entry.
            Object[] args = point.getArgs();
            //过滤掉对日志打印没用的参数
            if (args != null && args.length > 0) {
                List<Object> arguments = new ArrayList<>();
                for (Object arg : args) {
                    // Servlet request, servlet response and BindingResult arguments are dropped,
                    // so only business arguments are serialized; for example (dto, BindingResult)
                    // is logged as [dto].
                    if (!(arg instanceof ServletRequest)
                            && !(arg instanceof ServletResponse)
                            && !(arg instanceof BindingResult)) {
                        arguments.add(arg);
                    }
                }
                requestInfo.put("requestParam", JSONObject.toJSONString(arguments));
            }
            log.info("request result:" + requestInfo);
        } catch (Exception e) {
            log.error("RequestLogAspect exception:" + e.getMessage(), e);
        }
        // The outer try exists so MDC.clear runs even when proceed throws.
        try {
            Object proceed;
            try {
                // 执行方法, 拦截请求  这里对内层方法的异常会进行打印 然后继续往上抛出
                proceed = point.proceed();
            } catch (Exception e) {
                log.error("point proceed exception:" + e.getMessage(), e);
                // The exception is rethrown unchanged, so exception handlers see the original. A
                // Throwable that is not an Exception skips this log line but still propagates.
                throw e;
            }
            try {
                // 内层逻辑正常执行的话 这里对结果进行json转化会打印一次日志
                log.info("request end:" + JSONObject.toJSONString(proceed));
            } catch (Exception e) {
                // If fastjson can't serialize the result, only the end log line is lost; the
                // result is still returned.
                log.error("json exception:" + e.getMessage(), e);
                // json转化异常不影响其它逻辑的执行
            }
            return proceed;
        } finally {
            // This clears every MDC key, including keys set elsewhere on this thread, so a reused
            // request thread doesn't carry the previous request id or user.
            MDC.clear();
        }
    }

    /**
     * @description 收集请求头参数
     */
    private void collectHeaderParam(HttpServletRequest request, HashMap<String, Object> requestInfo) {
       //收集部分header请求头的参数
        Enumeration<String> headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();
            // Only headers named exactly routerkey or token are recorded. The token value is
            // replaced by a mask before it is stored.
            if (!"routerkey".equals(headerName) && !"token".equals(headerName)) {
                continue;
            }
            // token 不写入日志
            requestInfo.put(headerName, "token".equals(headerName) ? "******" : request.getHeader(headerName));
        }
        // Since the remote IP is added only here, it appears only when request attributes exist.
        this.getRemoteIp(request, requestInfo);
    }

    /**
     * @Description 获取本机IP地址
     */
    private void getLocalIp() {
        try {
            // If the host name can't be resolved, hostIp is not set for this call, and logging
            // continues without it.
            InetAddress localHost = InetAddress.getLocalHost();
            String ip = localHost.getHostAddress();
            MDC.put("hostIp", ip);
        } catch (UnknownHostException e) {
            log.error("getLocalIp exception:" + e.getMessage(), e);
        }
    }

    /**
     * @Description 获取远程调用客户端的IP地址
     * @param request  请求
     * @param requestInfo 请求参数信息
     */
    private void getRemoteIp(HttpServletRequest request, Map<String, Object> requestInfo) {
        //主要通过http头部信息获取客户端地址
        String clientIP = request.getHeader("X-Forwarded-For");
        // Sources are tried in order: X-Forwarded-For, then X-Real-IP, then the socket address. A
        // blank or "unknown" value moves on to the next source. X-Forwarded-For is stored whole,
        // so a chain such as "a, b" is kept as is.
        if (StringUtils.isBlank(clientIP) || "unknown".equalsIgnoreCase(clientIP)) {
            clientIP = request.getHeader("X-Real-IP");
        }
        //直接从请求地址中获取客户端地址
        if (StringUtils.isBlank(clientIP) || "unknown".equalsIgnoreCase(clientIP)) {
            clientIP = request.getRemoteAddr();
        }
        requestInfo.put("remoteIp", clientIP);
    }
}
