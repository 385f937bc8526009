/*
 * Before each @TraceId method, puts a new trace id under the key traceId in the Log4j thread
 * context for log lines written on that thread.
 */
package com.drarenor.athena.cdme.core.aop;

import java.util.UUID;

import org.apache.logging.log4j.ThreadContext;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.stereotype.Component;

/**
 * 添加 TraceId AOP
 */
@Aspect
@Component(value = "cdmeTraceIdAspect")
public class TraceIdAspect {

    /**
     * 方法执行前生成 traceId 并放入日志上下文
     * @param traceIdAnnotation
     */
    @Before("@annotation(traceIdAnnotation)")
    public void processTrace(TraceId traceIdAnnotation) {
        // A UUID's 36-character text minus its four dashes leaves 32 hex characters.
        ThreadContext.put("traceId", UUID.randomUUID().toString().replaceAll("-", ""));
    }

}
