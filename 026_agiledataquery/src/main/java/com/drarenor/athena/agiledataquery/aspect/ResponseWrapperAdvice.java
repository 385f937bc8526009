/*
 * Wraps controller response bodies in a DapResponse and turns exceptions thrown by controllers
 * into DapResponse error bodies with HTTP 400 or 500. supports decides per method and converter
 * whether beforeBodyWrite runs; beforeBodyWrite adds duration, profile and a fresh uuid, and the
 * two exception handlers build error responses with the same fields. Durations come from the
 * REQUEST_START_TIME attribute and the skip for forwarded requests from IS_KG_ROUTED_REQUEST, both
 * written by SmartRoutingAspect and read here through the two static helpers.
 */
package com.drarenor.athena.agiledataquery.aspect;

import com.drarenor.athena.agiledataquery.annotation.RawResponse;
import com.drarenor.athena.agiledataquery.context.DWServiceContext;
import com.drarenor.athena.agiledataquery.model.DapResponse;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.MethodParameter;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * 响应标准化拦截器
 * 
 * 作用：
 * 1. 统一包装所有Controller的返回值为 DapResponse
 * 2. 自动处理异常，返回标准错误响应
 * 3. 填充 duration、profile、uuid 等字段
 * 
 * 设计要点：
 * - 支持 @RawResponse 注解跳过包装
 * - 统一异常处理，避免重复代码
 */
@ControllerAdvice
@SuppressWarnings("unchecked")
public class ResponseWrapperAdvice implements ResponseBodyAdvice<Object> {
    
    private static final Logger logger = LoggerFactory.getLogger(ResponseWrapperAdvice.class);

    // 请求属性名常量（与 SmartRoutingAspect 保持一致）
    private static final String REQUEST_START_TIME = "REQUEST_START_TIME";
    /**
     * Must match the attribute name SmartRoutingAspect writes; otherwise forwarded responses would
     * be wrapped a second time.
     */
    private static final String IS_KG_ROUTED_REQUEST = "IS_KG_ROUTED_REQUEST";

    /**
     * 判断是否需要处理该返回类型
     * 
     * @param returnType 返回类型
     * @param converterType 消息转换器类型
     * @return true-需要包装，false-不需要包装
     */
    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        // 如果方法或类上有 @RawResponse 注解，不需要包装
        Class<?> controllerClass = returnType.getContainingClass();
        // Method-level and class-level RawResponse both opt out, so a whole controller can be
        // excluded at once.
        if (returnType.hasMethodAnnotation(RawResponse.class) ||
            controllerClass.isAnnotationPresent(RawResponse.class)) {
            return false;
        }
        
        // 如果返回值已经是 DapResponse，不需要再包装
        if (DapResponse.class.isAssignableFrom(returnType.getParameterType())) {
            // Checks only the declared return type; a DapResponse returned from a method declared
            // as Object is caught later in beforeBodyWrite.
            return false;
        }
        
        // 字符串转换器只能写出 String，不能包装
        if (StringHttpMessageConverter.class.isAssignableFrom(converterType)) {
            // When the String converter is chosen, for example for a controller returning String,
            // replacing the body with a DapResponse object would hand that converter a value it
            // cannot write.
            return false;
        }
        
        // 对于路由请求，需要额外检查请求属性
        // 注意：这里只能返回基本的判断，具体在 beforeBodyWrite 中进行
        try {
            // Reading the current request here lets forwarded requests opt out before
            // beforeBodyWrite runs; with no request bound to the thread the body is wrapped.
            ServletRequestAttributes attributes = (ServletRequestAttributes) 
                RequestContextHolder.getRequestAttributes();
            if (attributes == null) {
                return true;
            }
            
            HttpServletRequest request = attributes.getRequest();
            
            // 检查是否为 KG 路由的请求
            boolean isKgRouted = isKgRoutedRequest(request);
            if (isKgRouted) {
                // KG 服务返回的响应已经有完整结构，不需要再包装
                // 在 beforeBodyWrite 中会判断返回值是否为 DapResponse
                logger.debug("Skipping response wrapping for kg routed request");
                // The body returned by the forwarding call is then written unchanged.
                return false;
            }
            
            // 本地处理的请求需要包装
            return true;
            
        } catch (Exception e) {
            // 获取请求属性失败，默认需要包装
            logger.debug("Failed to check routing status", e);
            // A failure while checking falls back to wrapping rather than failing the response.
            return true;
        }
    }

    /**
     * 写入响应体前的处理
     * 
     * @param body 原始返回值
     * @param returnType Controller方法返回类型
     * @param selectedContentType 选择的内容类型
     * @param selectedConverterType 选择的消息转换器类型
     * @param request HTTP请求
     * @param response HTTP响应
     * @return 包装后的响应对象
     */
    @Override
    public Object beforeBodyWrite(Object body, 
                                   MethodParameter returnType,
                                   MediaType selectedContentType, 
                                   Class<? extends HttpMessageConverter<?>> selectedConverterType,
                                   ServerHttpRequest request, 
                                   ServerHttpResponse response) {
        // 如果返回值已经是 DapResponse，直接返回
        if (body instanceof DapResponse) {
            // Already wrapped bodies, such as a DapResponse from a method declared as Object, pass
            // through unchanged, which prevents double wrapping.
            return body;
        }
        
        // 计算耗时
        long currentTime = System.currentTimeMillis();
        
        try {
            // 获取请求开始时间
            int duration = 0;
            // Timing has its own try so that a failure only leaves duration at 0 and does not
            // switch to the error response below.
            try {
                ServletRequestAttributes attributes = (ServletRequestAttributes) 
                    RequestContextHolder.getRequestAttributes();
                if (attributes != null) {
                    HttpServletRequest httpRequest = attributes.getRequest();
                    Long startTime = getRequestStartTime(httpRequest);
                    if (startTime != null) {
                        // For a start attribute of 1000 and a current time of 1250 this gives 250
                        // ms; without a recorded start the value stays 0.
                        duration = (int) (currentTime - startTime);
                    }
                }
            } catch (Exception e) {
                logger.debug("Failed to calculate request duration", e);
            }
            
            // 生成 uuid
            String uuid = java.util.UUID.randomUUID().toString();

            // 包装为标准响应
            DapResponse<Object> response1 = DapResponse.<Object>ok(body);
            // These fields are set on whatever DapResponse.ok produced for the body, and each
            // response gets a new random uuid.
            response1.setDuration(duration);
            // If reading the context profile throws, the outer catch returns a failed response in
            // place of the body.
            response1.setProfile(DWServiceContext.getContext().getProfile());
            response1.setUuid(uuid);

            logger.debug("Response wrapped: status={}, duration={}ms, uuid={}", 
                response1.getStatus(), duration, uuid);
            
            return response1;

        } catch (Exception e) {
            // 包装过程出错，记录日志
            logger.error("Failed to wrap response", e);
            
            // 返回错误响应
            DapResponse<Object> errorResponse = DapResponse.<Object>failed("Response wrapping failed: " + e.getMessage());
            errorResponse.setDuration(0);
            errorResponse.setUuid(java.util.UUID.randomUUID().toString());
            // The fallback carries duration 0 and a fresh uuid and does not set a profile, so it
            // does not read the context again.
            return errorResponse;
        }
    }

    
    /**
     * Service 层业务异常处理 (4xx 错误)
     *
     * 使用统一的 DapResponse 格式
     */
    @ExceptionHandler(DWBusinessException.class)
    public org.springframework.http.ResponseEntity<DapResponse<Object>> handleDWBusinessException(DWBusinessException e) {
        // 计算耗时
        long currentTime = System.currentTimeMillis();
        // Same timing logic as beforeBodyWrite: 0 unless a Long start time was recorded for this
        // request.
        int duration = 0;
        try {
            ServletRequestAttributes attributes = (ServletRequestAttributes) 
                RequestContextHolder.getRequestAttributes();
            if (attributes != null) {
                HttpServletRequest httpRequest = attributes.getRequest();
                Long startTime = getRequestStartTime(httpRequest);
                if (startTime != null) {
                    duration = (int) (currentTime - startTime);
                }
            }
        } catch (Exception ex) {
            logger.debug("Failed to calculate request duration", ex);
        }
        
        // 生成 uuid
        String uuid = UUID.randomUUID().toString();
        
        // 使用统一的 DapResponse 格式
        DapResponse<Object> dapResponse = DapResponse.builder()
                .status(400)
                .statusDescription("Bad Request")
                .errorCode(e.getErrorCode())
                .errorMessage(e.getErrorMessage())
                .duration(duration)
                .profile(DWServiceContext.getContext().getProfile())
                .uuid(uuid)
                .build();
        
        // The HTTP status and the status field in the body are both 400, with error code and
        // message taken from the exception.
        return new org.springframework.http.ResponseEntity<>(dapResponse, HttpStatus.BAD_REQUEST);
    }
    
    /**
     * 其他异常处理 (5xx 错误)
     *
     * 使用统一的 DapResponse 格式
     */
    @ExceptionHandler({Exception.class, RuntimeException.class})
    public org.springframework.http.ResponseEntity<DapResponse<Object>> handleGenericException(Exception e) {
        // 计算耗时
        long currentTime = System.currentTimeMillis();
        // Timing again defaults to 0 when no start was recorded or reading it fails.
        int duration = 0;
        try {
            ServletRequestAttributes attributes = (ServletRequestAttributes) 
                RequestContextHolder.getRequestAttributes();
            if (attributes != null) {
                HttpServletRequest httpRequest = attributes.getRequest();
                Long startTime = getRequestStartTime(httpRequest);
                if (startTime != null) {
                    duration = (int) (currentTime - startTime);
                }
            }
        } catch (Exception ex) {
            logger.debug("Failed to calculate request duration", ex);
        }
        
        // 处理特定异常类型
        if (e instanceof ClassCastException) {
            // A ClassCastException gets its own error code and a fixed message instead of the
            // exception text, and is logged only at warn level.
            logger.warn("Data type conversion error, likely due to KG service response format mismatch: {}", 
                e.getMessage());
            
            DapResponse<Object> dapResponse = DapResponse.builder()
                    .status(500)
                    .statusDescription("Data Format Error")
                    .errorCode("DATA_FORMAT_ERROR")
                    .errorMessage("数据格式转换错误，可能是KG服务返回的数据格式不匹配")
                    .duration(duration)
                    .profile(DWServiceContext.getContext().getProfile())
                    .uuid(UUID.randomUUID().toString())
                    .build();
            
            return new org.springframework.http.ResponseEntity<>(dapResponse, HttpStatus.INTERNAL_SERVER_ERROR);
        }
        
        // 生成 uuid
        String uuid = UUID.randomUUID().toString();
        
        // 使用统一的 DapResponse 格式
        DapResponse<Object> dapResponse = DapResponse.builder()
                .status(500)
                .statusDescription("Internal Server Error")
                .errorCode("500")
                .errorMessage(e.getMessage())
                .duration(duration)
                .profile(DWServiceContext.getContext().getProfile())
                .uuid(uuid)
                .build();
        
        // Any other exception yields 500 with the exception message, which may be null, as the
        // error message.
        return new org.springframework.http.ResponseEntity<>(dapResponse, HttpStatus.INTERNAL_SERVER_ERROR);
    }
    
    // ========== 辅助方法：从请求属性获取路由信息 ==========
    
    /**
     * 从请求属性中获取请求开始时间
     */
    public static Long getRequestStartTime(HttpServletRequest request) {
        // Returns null unless the attribute holds a Long, so a missing or differently typed value
        // counts as no start time.
        Object startTime = request.getAttribute(REQUEST_START_TIME);
        return startTime instanceof Long ? (Long) startTime : null;
    }

    /**
     * 从请求属性中判断是否是 KG 路由请求
     */
    public static boolean isKgRoutedRequest(HttpServletRequest request) {
        Object isKgRouted = request.getAttribute(IS_KG_ROUTED_REQUEST);
        // Only Boolean TRUE counts; a missing attribute or the string true is treated as not
        // forwarded.
        return Boolean.TRUE.equals(isKgRouted);
    }

}
