/*
 * Logs every call into the controller classes of three package trees, wrapping each call from the
 * outside (order 1). Before the call it tags the thread's MDC (mapped diagnostic context) with a
 * new request id, the host IP and the user's nick name. It then builds a map with the HTTP method,
 * URI, selected headers, client IP and the arguments as JSON, and logs that map on one line. Any
 * failure while gathering this data is logged and does not stop the call. After the call it logs
 * the result as JSON, logs and rethrows exceptions, and always clears the MDC.
 */
package com.drarenor.athena.aop;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.mysql.domain.user.UserPO;
import com.drarenor.athena.utils.user.UserHelper;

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
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.validation.BindingResult;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;

@Aspect
@Component("designerRequestLogAspect")
@Slf4j
@Order(1)
public class RequestLogAspect {

    /**
     * The ".." after each controller package also matches subpackages, so every method of every
     * class below those three packages is wrapped.
     */
    @Pointcut("execution(* com.drarenor.athena.controller..*.*(..)) || execution(* com.drarenor.athena.agiledata.controller..*.*(..))|| execution(* com.drarenor.athena.agiledatainquiry.controller..*.*(..))")
    public void logPointCut() {
    }

    @Around(value = "logPointCut()")
    public Object around(ProceedingJoinPoint point) throws Throwable {
        try {
            // This is set first so that every later log line of this request, including those in
            // the controller, carries the same id.
            MDC.put("RequestId", IdUtil.fastSimpleUUID());

            // This is null when no web request is bound to the thread, which is why the request
            // fields are filled only under the check below.
            ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            Map<String,Object> requestInfo = new HashMap<>();
            try {
                //获取本机服务ip
                getLocalIp();
                // 获取当前用户名称
                UserPO currentUser = UserHelper.getCurrentUser();
                // If getting the user throws, or its result is null, the exception is caught
                // below. The map then has no curUserName, and the MDC gets an empty one so the key
                // is still present.
                requestInfo.put("curUserName",currentUser.getNickName());
                MDC.put("curUserName",currentUser.getNickName());
            }
            catch (Exception e) {
                MDC.put("curUserName","");
            }
            if(null != servletRequestAttributes){
                //获取请求参数信息
                HttpServletRequest request = servletRequestAttributes.getRequest();
                requestInfo.put("method",request.getMethod());
                requestInfo.put("requestUri",request.getRequestURI());
                //获取请求header信息
                collectHeaderParam(request,requestInfo);
            }

            Object[] args = point.getArgs();
            if(null != args && args.length > 0){
                //排除不需要走序列化的参数
                List<Object> arguments = new ArrayList<>();
                for (Object arg : args){
                    // Kept arguments stay in call order; for arguments (dto, HttpServletRequest),
                    // only the dto is serialized, giving a one-element JSON array.
                    if(arg instanceof ServletRequest || arg instanceof ServletResponse
                    || arg instanceof BindingResult || arg instanceof MultipartFile){
                        continue;
                    }
                    arguments.add(arg);
                }
                requestInfo.put("requestParam", JSONObject.toJSONString(arguments));
            }

            // This logs the map's toString, not JSON. If any earlier step throws, this line is
            // skipped but the controller still runs.
            log.info("request result:" + requestInfo);
        } catch (Exception e) {
            log.error("RequestLogAspect exception:" + e.getMessage(),e);
        }

        try {
            // The controller always runs, whatever happened in the logging block above.
            Object proceed = point.proceed();
            try {
                // A result that fails to serialize is only logged; the caller still receives it.
                log.info("request end:" + JSONObject.toJSONString(proceed));
            } catch (Exception ex) {
                log.error("RequestLogAspect exception:" + ex.getMessage(),ex);
            }
            return proceed;
        } catch (Exception e){
            log.error("point proceed exception:" + e.getMessage(),e);
            throw e;
        } finally {
            // clear removes every MDC key on this thread, not just those set here, so a pooled
            // thread does not carry this request id into its next request.
            MDC.clear();
        }
    }

    /**
     * 获取某些特定header参数及来访ip
     *
     * @param request
     * @param requestInfo
     */
    private void collectHeaderParam(HttpServletRequest request, Map<String, Object> requestInfo) {
        Enumeration<String> headerNames = request.getHeaderNames();

        // Names are compared exactly and case-sensitively against the three listed names, as the
        // container reports them.
        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();
            //只记录必要的参数，非敏感信息
            if ("routerkey".equals(headerName)
                    || "digi-middleware-auth-user".equals(headerName)
                    || "branch".equals(headerName)
            ) {
                // getHeader returns only the first value when a header repeats.
                requestInfo.put(headerName, request.getHeader(headerName));
            }
        }
        //获取真实来访ip
        getRemoteIp(request,requestInfo);
    }

    /**
     * The machine's address is resolved again on each request; if resolution fails, hostIp stays
     * unset for this request.
     */
    private void getLocalIp() {
        try {
            InetAddress localHost = InetAddress.getLocalHost();
            String ip = localHost.getHostAddress();
            MDC.put("hostIp", ip);
        } catch (UnknownHostException e) {
           log.error("getLocalIp exception:" + e.getMessage(),e);
        }
    }

    /**
     * The order of preference is X-Forwarded-For, then X-Real-IP, then the socket's remote
     * address. A header that is blank or equals "unknown" in any case is skipped; for example,
     * X-Forwarded-For "Unknown" with X-Real-IP present yields the X-Real-IP value. X-Forwarded-For
     * is stored whole, even when it lists several hops.
     */
    private void getRemoteIp(HttpServletRequest request, Map<String, Object> requestInfo) {
        String clientIP = request.getHeader("X-Forwarded-For");
        if (StringUtils.isBlank(clientIP) || "unknown".equalsIgnoreCase(clientIP)) {
            clientIP = request.getHeader("X-Real-IP");
        }
        if (StringUtils.isBlank(clientIP) || "unknown".equalsIgnoreCase(clientIP)) {
            clientIP = request.getRemoteAddr();
        }
        requestInfo.put("remoteIp",clientIP);
    }
}
