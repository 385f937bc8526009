/*
 * Around advice for methods annotated with MockData. When the configured mock user and tenant call
 * such a method, the advice returns a QueryResult loaded from classpath mock files instead of
 * running it. It finds the ExecuteContext and the DataSourceDTO by the reflective parameter names
 * arg0 and arg1. Those are the names reflection reports when real parameter names are not kept, so
 * lookup depends on that and on their being the first two parameters.
 */
package com.drarenor.athena.atdm.aspect;

import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.QueryResult;
import com.drarenor.athena.atdm.datasource.dto.DataSourceDTO;
import com.google.common.collect.Maps;

import java.lang.reflect.Parameter;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.stereotype.Component;

@Component
@Aspect
public class MockUserData {

    @Around("@annotation(MockData)")
    public Object activityDataBefore(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
        MethodSignature signature = (MethodSignature) proceedingJoinPoint.getSignature();
        QueryResult queryResultSet = mockQueryResult(signature, proceedingJoinPoint.getArgs());
        // A null mock, whether from a caller who is not the mock user or from a missing or
        // unreadable file, falls through to the real method.
        if (queryResultSet != null) {
            return queryResultSet;
        }
        // The real result is cast to QueryResult, so an annotated method that returns any other
        // non-null type raises ClassCastException here.
        return (QueryResult) proceedingJoinPoint.proceed();
    }


    private QueryResult mockQueryResult(MethodSignature signature, Object[] args){
        Map<String, Object> paramsMap = getParams(signature, args);
        ExecuteContext executeContext = (ExecuteContext) MapUtils.getObject(paramsMap, "arg0");
        DataSourceDTO dataSourceDTO = (DataSourceDTO) MapUtils.getObject(paramsMap, "arg1");
        // A missing context or authored user skips mocking without looking up the configuration.
        if(executeContext != null
                && executeContext.getAuthoredUser() != null
                && AthenaMockConfig.isNeedMock(executeContext.getAuthoredUser().getUserId(), executeContext.getAuthoredUser().getTenantId())){
            return AthenaMockConfig.mockQueryResultSet(dataSourceDTO);
        }
        return null;
    }

    private Map<String, Object> getParams(MethodSignature signature, Object[] args){
        Map<String, Object> paramsMap = Maps.newHashMap();
        Parameter[] parameters = signature.getMethod().getParameters();
        // Pairs each parameter name with its argument by position.
        for (int i = 0 ; i < parameters.length; i++) {
            paramsMap.put(parameters[i].getName(), args[i]);
        }
        return paramsMap;
    }
}
