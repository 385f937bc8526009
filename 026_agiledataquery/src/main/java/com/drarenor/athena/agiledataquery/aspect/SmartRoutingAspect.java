/*
 * Runs around every method of classes in the controller package except methods named health,
 * recording the request start time and then either calling the controller or forwarding the
 * request through KgService. shouldRouteToKg decides from three configuration values and the
 * current tenant, and getRequestBody builds the parameter map that is forwarded. The two request
 * attributes set here are the ones ResponseWrapperAdvice and NullToDapResponseReturnValueHandler
 * read for the duration and for skipping the wrapper.
 */
package com.drarenor.athena.agiledataquery.aspect;

import com.drarenor.athena.agiledataquery.clients.KgService;
import com.drarenor.athena.agiledataquery.utils.AthenaUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 智能路由切面
 */
@Aspect
@Component
public class SmartRoutingAspect {

    private static final Logger log = LoggerFactory.getLogger(SmartRoutingAspect.class);

    @Autowired
    private KgService kgService;

    /**
     * 路由策略：kg=转发到KG服务，其他值=本地处理
     */
    @Value("${routing.strategy:kg}")
    private String routingStrategy;
    
    /**
     * Routing is off unless routing.enabled is set, so by default every call runs the local
     * controller.
     */
    @Value("${routing.enabled:false}")
    private boolean routingEnabled;

    /**
     * Comma-separated tenant ids that are never forwarded; entries are not trimmed, so a value of
     * t1, t2 gives an entry with a leading space that does not match t2.
     */
    @Value("${routing.tenantId:}")
    private String routeTenantId;

    /** 请求开始时间属性名 */
    private static final String REQUEST_START_TIME = "REQUEST_START_TIME";

    /** KG路由请求标记属性名 */
    private static final String IS_KG_ROUTED_REQUEST = "IS_KG_ROUTED_REQUEST";

    /**
     * 拦截所有 Controller 方法（跳过健康检查）
     * 记录请求开始时间，并按需路由到 KG 服务
     */
    @Around("execution(* com.drarenor.athena.agiledataquery.controller.*.*(..)) && " +
            "!execution(* *.health(..))")
    public Object routeControllerMethod(ProceedingJoinPoint joinPoint) throws Throwable {
        // 获取请求上下文
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // Without a bound request nothing is recorded and the method runs normally.
        if(attributes == null){
            return joinPoint.proceed();
        }

        // 记录请求开始时间
        HttpServletRequest request = attributes.getRequest();
        // Recorded for every intercepted request, forwarded or not, so both response wrappers can
        // compute durations.
        request.setAttribute(REQUEST_START_TIME, System.currentTimeMillis());
        if(shouldRouteToKg(request)){
            // Set before forwarding so the response wrappers leave the forwarded result unwrapped;
            // the controller method itself is not invoked on this path.
            request.setAttribute(IS_KG_ROUTED_REQUEST, true);
            Map<String,Object> requestBody = getRequestBody(joinPoint, request);
            return kgService.forwardToKG(request,requestBody);
        }

        return joinPoint.proceed();
    }

    /**
     * 判断是否应该路由到 KG 服务
     */
    private boolean shouldRouteToKg(HttpServletRequest request){
        // 1. 检查是否启用了服务路由
        if (!routingEnabled) {
            return false;
        }

        // 2. 租户白名单判断（名单内的租户不转发）
        List<String> tenantList = Arrays.asList(routeTenantId.split(","));
        // The tenant exemption is checked before the strategy; with a list of t1,t2 and current
        // tenant t2 the call stays local.
        if(tenantList.contains(AthenaUtils.getTenantId())){
            return false;
        }

        // 3. 判断路由策略是否是转发kg
        if(!"kg".equals(routingStrategy)){
            // Only the exact lower-case value kg forwards; any other strategy keeps local
            // handling.
            return false;
        }

        return true;
    }

    /**
     * 根据路由策略决定是转发到 KG 还是本地处理
     * 注意：此方法当前未被调用，路由逻辑在 routeControllerMethod 中
     */
    private Object routeRequest(ProceedingJoinPoint joinPoint, HttpServletRequest request) throws Throwable {
        List<String> tenantList = Arrays.asList(routeTenantId.split(","));
        // 1. 检查是否启用了服务路由
        if (!routingEnabled || tenantList.contains(AthenaUtils.getTenantId())) {
            return joinPoint.proceed();
        }
        Map<String, Object> requestParam = getRequestBody(joinPoint,request);
        // 2. 根据路由策略决定是转发到 KG 还是本地处理
        if ("kg".equals(routingStrategy)) {
            request.setAttribute(IS_KG_ROUTED_REQUEST, true);
            // 情况1: strategy=kg，转发到 KG 服务
            return kgService.forwardToKG(request,requestParam);
        } else {
            // 情况2: 其他策略，执行本地 Controller 方法
            return joinPoint.proceed();
        }
    }

    /**
     * 获取请求体数据
     * 优先使用已解析的参数对象，GET 请求再补充查询参数（Query Params）。
     */
    private Map<String, Object> getRequestBody(ProceedingJoinPoint joinPoint, HttpServletRequest request) {
        // 1. 优先尝试从方法参数中直接获取（Spring 已经把请求参数强转成了对象）
        // 方法签名不固定，只提取首个 Map 类型入参，不合并多个 Map 入参
        Map<String,Object> mergedParams = new HashMap<>();
        // Only the first Map argument is copied; later Map arguments and arguments of other types
        // are not forwarded.
        Object[] args = joinPoint.getArgs();
        for (Object arg : args) {
            if(arg instanceof Map){
                try {
                    mergedParams.putAll((Map<String,Object>)arg);
                } catch (Exception e) {
                    // 合并失败时忽略该入参
                }
                // The loop stops at the first Map even if copying it failed.
                break;
            }
        }

        // 2. GET 请求补充 HttpServletRequest 的 Query Parameter（不覆盖已有的键）
        if("GET".equalsIgnoreCase(request.getMethod())){
            // 使用原生的 ParameterMap，自动处理 URL 解码
            Map<String, String[]> parameterMap = request.getParameterMap();
            // Query parameters are added only for GET, and putIfAbsent keeps any value already
            // taken from the Map argument; for ?a=1&b=2&b=3 the map gets a as 1 and b as an array
            // of 2 and 3.
            if (parameterMap != null && !parameterMap.isEmpty()) {
                for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
                    String key = entry.getKey();
                    String[] values = entry.getValue();
                    if (values == null) {
                        mergedParams.putIfAbsent(key, "");
                    } else if (values.length == 1) {
                        // 只有单个值的 key 则直接使用 String
                        mergedParams.putIfAbsent(key, values[0]);
                    } else {
                        // 多个值直接使用字符串数组
                        mergedParams.putIfAbsent(key, values);
                    }
                }
            }
        }

        // For a non-GET request without a Map argument the result is an empty map.
        return mergedParams;
    }

}
