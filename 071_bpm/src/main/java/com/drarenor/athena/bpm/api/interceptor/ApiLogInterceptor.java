/*
 * Times each intercepted call and, for methods marked with ApiLog, saves a log entry through the
 * apiLogService bean. invoke collects the arguments by parameter name, proceeds, measures the
 * elapsed time and keeps any failure. Its finally block passes these to saveApiLog, which adds the
 * URL, HTTP method, headers, body and response status, and saves the entry whether or not the
 * request details could be read.
 */
package com.drarenor.athena.bpm.api.interceptor;

import com.drarenor.app.service.restful.DWPathVariable;
import com.drarenor.athena.bpm.api.ApiLogService;
import com.drarenor.athena.bpm.api.model.ApiLogDTO;
import com.drarenor.athena.bpm.common.util.DateUtils;
import com.drarenor.athena.bpm.common.util.SpringContextUtil;

import java.lang.reflect.Parameter;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class ApiLogInterceptor implements MethodInterceptor {
    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        Object result = null;
        long duration = 0;
        long timestamp = System.currentTimeMillis();
        Date startDate = DateUtils.getDateTimeNow();
        Exception exception = null;
        Map<String, Object> parameters = new HashMap<>();
        try{
            Parameter[] mParameters = methodInvocation.getMethod().getParameters();
            Object[] mArguments = methodInvocation.getArguments();
            // Arguments are matched to parameters by position, and a parameter with no matching
            // argument is recorded with a null value.
            int mArgumentsLength = mArguments.length;
            for(int i = 0; i < mParameters.length; i++){
                DWPathVariable annotation = mParameters[i].getDeclaredAnnotation(DWPathVariable.class);
                // Parameters annotated with DWPathVariable are left out of the logged body.
                if(!Objects.nonNull(annotation)){
                    if(i < mArgumentsLength){
                        parameters.put(mParameters[i].getName(), mArguments[i]);
                    }else{
                        parameters.put(mParameters[i].getName(), null);
                    }
                }
            }
            result = methodInvocation.proceed();
            duration =  System.currentTimeMillis() - timestamp;
            return result;
        }catch (Throwable e){
            // The failure is wrapped only for logging, and the original Throwable is rethrown
            // unchanged to the caller.
            exception = new Exception(e);
            throw e;
        }finally {
            // A failed call leaves duration at zero, so it is measured here; a successful call
            // that took under a millisecond is simply measured again.
            if(duration == 0) duration = System.currentTimeMillis() - timestamp;
            ApiLog annotation = methodInvocation.getMethod().getDeclaredAnnotation(ApiLog.class);
            // Arguments are gathered for every call, but an entry is written only when the invoked
            // method carries ApiLog.
            if(Objects.nonNull(annotation)) {
                saveApiLog(parameters, result, startDate, DateUtils.getDateTimeNow(), duration, exception);
            }
        }
    }

    private void saveApiLog(Map<String, Object> parameters, Object result, Date sDate, Date eDate, long duration, Exception exception){
        ApiLogDTO apiLogDTO = new ApiLogDTO();
        apiLogDTO.setStartTime(sDate);
        apiLogDTO.setEndTime(eDate);
        apiLogDTO.setDuration(duration);
        try {
            // requireNonNull throws outside a web request; the catch below then stores the stack
            // trace, and the entry is still saved with its timings.
            HttpServletRequest httpServletRequest= ((ServletRequestAttributes) Objects.requireNonNull(RequestContextHolder.getRequestAttributes())).getRequest();
            apiLogDTO.setUri(httpServletRequest.getRequestURI());
            String url = httpServletRequest.getRequestURL().toString();
            // The query string is appended, so a request to /api/x with page=2 is logged as
            // .../api/x?page=2.
            if(!StringUtils.isEmpty(httpServletRequest.getQueryString())){
                url += "?" + httpServletRequest.getQueryString();
            }
            apiLogDTO.addRequest("url", url);
            apiLogDTO.addRequest("method", httpServletRequest.getMethod());
            Map<String,Object> headers = new HashMap<>();
            Enumeration<String> headerNames = httpServletRequest.getHeaderNames();
            while(headerNames.hasMoreElements()) {
                String element =  headerNames.nextElement();
                if(null != element) {
                    headers.put(element, httpServletRequest.getHeader(element));
                }
            }
            apiLogDTO.addRequest("header", headers);
            // A single logged argument, such as one request object, is stored as the body itself;
            // zero or several arguments are stored as the name-to-value map.
            if(parameters.size() == 1){
                apiLogDTO.addRequest("body", parameters.values().toArray()[0]);
            }else{
                apiLogDTO.addRequest("body", parameters);
            }
            // Status starts at 200 and is overwritten with 500 plus the stack trace when the call
            // failed.
            apiLogDTO.setStatus(200);
            apiLogDTO.addResponse("status", 200);
            apiLogDTO.addResponse("body", result);
            if(!Objects.isNull(exception)) {
                apiLogDTO.setStatus(500);
                apiLogDTO.addResponse("status", 500);
                apiLogDTO.addResponse("errorMessage",
                        ExceptionUtils.getStackTrace(exception));
            }
        }catch (Exception ex){
            String errorMessage = ExceptionUtils.getStackTrace(ex);
            apiLogDTO.addResponse("errorMessageLog", errorMessage);
        } finally
        {
            // Saving sits in finally, so a failure while reading the request details does not stop
            // the entry from being saved.
            SpringContextUtil.getBean("apiLogService", ApiLogService.class).save(apiLogDTO);
        }
    }
}
