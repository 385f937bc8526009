/*
 * Around advice for every method carrying the ExceptionRetry annotation. It re-invokes the method
 * while the failure is exactly a ResponseStatusException whose message contains 502 Bad Gateway,
 * sleeping waitTime milliseconds between attempts, and rethrows any other exception at once. A
 * random UUID tags the log lines of one invocation.
 */
package com.drarenor.athena.executionengine.core.aop;

import com.drarenor.athena.executionengine.exception.ResponseStatusException;
import com.drarenor.athena.executionengine.util.JsonUtil;

import java.lang.reflect.Method;
import java.util.UUID;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class ExceptionRetryAspect {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExceptionRetryAspect.class);

    @Pointcut("@annotation(com.drarenor.athena.executionengine.core.aop.ExceptionRetry)")
    public void retryPointCut() {}

    @Around("retryPointCut()")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Method method = methodSignature.getMethod();
        ExceptionRetry retry = method.getAnnotation(ExceptionRetry.class);
        String methodName = method.getName();
        Object[] params = joinPoint.getArgs();
        String aspectId = UUID.randomUUID().toString();
        LOGGER.info("执行重试切面{}, 方法名称{}, 方法参数{}", aspectId, methodName, JsonUtil.getJsonString(params));

        int times = retry.times();
        long waitTime = retry.waitTime();
        // A non-positive times becomes 1. The loop runs while times >= 0, so times=2 gives three
        // attempts (at times 2, 1 and 0) with two sleeps, and 0 or less gives two attempts.
        if (times <= 0) {
            times = 1;
        }
        while (times >= 0) {
            try {
                return joinPoint.proceed();
            } catch (Exception e) {
                // This checks class identity, not instanceof, so subclasses of
                // ResponseStatusException are never retried; Errors bypass the catch entirely.
                if(e.getClass() != ResponseStatusException.class) {
                    throw e;
                }
                LOGGER.info("异常报文:{}", e.getMessage());
                //出现502 Bad Gateway异常时进行重试
                if(e.getMessage().indexOf("502 Bad Gateway") == -1){
                    throw e;
                }
                // A failure on the attempt where times is 0 ends the retries by rethrowing the
                // last exception.
                if (times <= 0) {
                    LOGGER.warn("执行重试切面{}失败", aspectId);
                    throw e;
                }
                if (waitTime > 0) {
                    Thread.sleep(waitTime);
                }
                LOGGER.info("执行重试切面{}, 还有{}次重试机会, 异常类型{}, 异常信息{}, 栈信息{}", aspectId, times, e.getClass().getName(),
                        e.getMessage(), e.getStackTrace());
            }
            times--;
        }
        return false;
    }

}
