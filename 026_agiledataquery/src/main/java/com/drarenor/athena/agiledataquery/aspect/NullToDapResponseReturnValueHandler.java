/*
 * Decorates another return-value handler so that controller results are wrapped in a DapResponse
 * before the delegate writes them. supportsReturnType filters by declared type, then
 * handleReturnValue asks shouldWrap at runtime and either wraps the value or passes it straight
 * through to the same delegate. The request attributes REQUEST_START_TIME and
 * IS_KG_ROUTED_REQUEST, which SmartRoutingAspect sets, supply the duration and the skip for
 * forwarded requests, so their names must stay equal to the ones used there.
 */
package com.drarenor.athena.agiledataquery.aspect;

import com.drarenor.athena.agiledataquery.annotation.RawResponse;
import com.drarenor.athena.agiledataquery.context.DWServiceContext;
import com.drarenor.athena.agiledataquery.model.DapResponse;

import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.MethodParameter;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.method.support.HandlerMethodReturnValueHandler;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * 返回值处理器装饰器
 * 
 * 作用：
 * 1. 拦截所有 @ResponseBody 返回值
 * 2. 自动将返回的 null/Map/普通对象包装为 DapResponse
 * 3. 跳过已经是 DapResponse 类型的返回值
 * 4. 跳过 @RawResponse 标记的方法/类
 * 
 * 包装规则：
 * - 如果返回值是 DapResponse 类型 → 不包装（避免双重包装）
 * - 如果方法/类被 @RawResponse 标注 → 不包装
 * - 如果请求被路由到 KG 服务（IS_KG_ROUTED_REQUEST=true）→ 不包装
 * - 其他所有情况 → 自动包装
 */
public class NullToDapResponseReturnValueHandler implements HandlerMethodReturnValueHandler {
    
    /**
     * The wrapped handler; every value, wrapped or not, is finally written by it.
     */
    private final HandlerMethodReturnValueHandler delegate;
    
    // 请求属性名常量
    private static final String REQUEST_START_TIME = "REQUEST_START_TIME";
    /**
     * Must match the attribute name SmartRoutingAspect writes, or forwarded responses would be
     * wrapped again.
     */
    private static final String IS_KG_ROUTED_REQUEST = "IS_KG_ROUTED_REQUEST";

    private static final Class<DapResponse> DAP_RESPONSE_CLASS = DapResponse.class;
    
    /**
     * 构造函数，包装原有的返回值处理器
     * 
     * @param delegate 原始的返回值处理器
     */
    public NullToDapResponseReturnValueHandler(HandlerMethodReturnValueHandler delegate) {
        this.delegate = delegate;
    }
    
    /**
     * 判断是否支持处理该返回类型
     * 委托给原始处理器判断，并跳过声明为 DapResponse 的返回类型
     */
    @Override
    public boolean supportsReturnType(org.springframework.core.MethodParameter returnType) {
        if(!delegate.supportsReturnType(returnType)){
            return false;
        }else{
            Class<?> parameterType = returnType.getParameterType();
            // A method declared to return DapResponse or a subtype is refused and left to other
            // handlers; a method declared as Object can still return a DapResponse at runtime,
            // which shouldWrap catches.
            return !DAP_RESPONSE_CLASS.isAssignableFrom(parameterType);
        }
    }
    
    /**
     * 处理返回值，自动包装为 DapResponse
     * 
     * 核心逻辑：
     * 1. 检查返回值是否已经是 DapResponse
     * 2. 检查是否有 @RawResponse 注解
     * 3. 如果需要包装，自动添加 status、duration、profile、uuid
     * 4. 如果不需要包装，直接委托给原始处理器
     */
    @Override
    public void handleReturnValue(Object returnValue,
                                   org.springframework.core.MethodParameter returnType,
                                   ModelAndViewContainer mavContainer,
                                   NativeWebRequest webRequest) throws Exception {

        Class<?> controllerClass = returnType.getContainingClass();

        // 判断是否需要包装
        if (shouldWrap(returnValue, returnType)) {
            // 计算请求耗时
            long currentTime = System.currentTimeMillis();
            // Measured before the wrapper is built, so the duration covers the controller work but
            // not the serialization done by the delegate.
            int duration = calculateDuration(currentTime);
            
            // 统一包装所有非 DapResponse 的返回值（包括 null）
            DapResponse<Object> dapResponse = DapResponse.builder()
                    .status(200)
                    .statusDescription("OK")
                    .response(returnValue)  // null 或 Map 或其他对象
                    .duration(duration)      // ✅ 请求处理耗时（毫秒）
                    .profile(getDWServiceContextProfile())
                    .uuid(java.util.UUID.randomUUID().toString())
                    .build();

            // 使用包装后的 DapResponse 交给原始处理器
            delegate.handleReturnValue(dapResponse, returnType, mavContainer, webRequest);
        } else {
            // 不需要包装，直接交给原始处理器
            delegate.handleReturnValue(returnValue, returnType, mavContainer, webRequest);
        }
    }

    /**
     * 判断是否需要包装（扩展版本，包含路由检查）
     */
    private boolean shouldWrap(Object returnValue,
                             org.springframework.core.MethodParameter returnType) {
        Class<?> controllerClass = returnType.getContainingClass();

        // 1. 如果已经是 DapResponse，不需要包装
        if (returnValue instanceof DapResponse) {
            return false;
        }

        // 2. 如果方法上有 @RawResponse 注解，不需要包装
        if (returnType.hasMethodAnnotation(RawResponse.class)) {
            return false;
        }
        
        // 3. 如果类上有 @RawResponse 注解，不需要包装
        if (controllerClass.isAnnotationPresent(RawResponse.class)) {
            return false;
        }
        
        // 4. 检查是否是 KG 服务路由请求（通过请求属性判断）
        try {
            // Outside a servlet request the holder yields null and this check is skipped; if the
            // cast or lookup throws, the catch below falls through to wrapping.
            ServletRequestAttributes attributes = (ServletRequestAttributes) 
                RequestContextHolder.getRequestAttributes();
            if (attributes != null) {
                HttpServletRequest request = attributes.getRequest();
                Object isKgRouted = request.getAttribute(IS_KG_ROUTED_REQUEST);
                if (Boolean.TRUE.equals(isKgRouted)) {
                    // KG 服务返回的响应已经有完整结构，不需要再包装
                    return false;
                }
            }
        } catch (Exception e) {
            // 获取请求属性失败，继续执行包装逻辑
        }
        
        // 5. 检查返回的 Map 是否已经有完整的 DapResponse 结构（兼容性处理）
        // 避免返回 Map 时被重复包装
        if (returnValue instanceof Map) {
            // Only all three keys status, statusDescription and response together stop wrapping; a
            // map with only status and response is still wrapped.
            Map<?, ?> map = (Map<?, ?>) returnValue;
            // 如果 Map 中已经包含 status、response 等字段，说明是完整的 DapResponse JSON
            boolean hasCoreFields = map.containsKey("status") &&
                    map.containsKey("statusDescription") &&
                    map.containsKey("response");
            if (hasCoreFields) {
                // 已经是完整的 DapResponse 结构，不需要再包装
                return false;
            }
        }

        // Everything else is wrapped, including a null return, which becomes a DapResponse whose
        // response field is null.
        return true;
    }
    
    /**
     * 计算请求耗时
     * 
     * @param currentTime 当前时间戳
     * @return 耗时（毫秒），如果无法计算则返回 0
     */
    private int calculateDuration(long currentTime) {
        // A missing request context, a start time that is not a Long, or any exception gives 0
        // instead of an error, so timing problems do not stop the wrapping.
        try {
            ServletRequestAttributes attributes = (ServletRequestAttributes) 
                RequestContextHolder.getRequestAttributes();
            if (attributes == null) {
                return 0;
            }
            
            HttpServletRequest httpRequest = attributes.getRequest();
            Object startTime = httpRequest.getAttribute(REQUEST_START_TIME);
            
            if (!(startTime instanceof Long)) {
                return 0;
            }
            
            // Difference of two millisecond timestamps cast to int; for a start of 1000 and a
            // current time of 1250 the duration is 250.
            return (int) (currentTime - (Long) startTime);
            
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 获取上下文 Profile 信息
     */
    private Object getDWServiceContextProfile() {
        try {
            // Any exception while reading the context profile leaves the profile field null
            // instead of failing the response.
            return DWServiceContext.getContext().getProfile();
        } catch (Exception e) {
            return null;
        }
    }
    
}
