/*
 * Runs before GlobalExceptionHandler.defaultErrorHandler, and is registered only when that class
 * is on the classpath. It stores the handled exception on the request under the shared
 * request-exception attribute, the same attribute SentinelBlockExceptionHandle sets for blocked
 * requests. Afterwards it prints the method name and all arguments to standard output.
 */
package com.drarenor.athena.flowcontrol.aop;

import com.drarenor.athena.common.FlowControlConstant;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.stereotype.Component;

@Aspect
@Component
@ConditionalOnClass(name = "com.drarenor.athena.appcore.exception.GlobalExceptionHandler")
public class ExceptionAop {
    @Before("execution(* com.drarenor.athena.appcore.exception.GlobalExceptionHandler.defaultErrorHandler(..))")
    public void beforeMethod(JoinPoint joinPoint) throws Throwable {
        // 获取方法签名
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        Method method = signature.getMethod();

        Object[] args = joinPoint.getArgs();
        // Acts only when the first argument is a request and the second is an exception, in that
        // order. Any other argument shape is only printed.
        if(args != null && args.length > 1 && (args[0] instanceof HttpServletRequest) && (args[1] instanceof Exception)) {
            HttpServletRequest requestInfo = (HttpServletRequest)args[0];
            Exception exceptionInfo = (Exception)args[1];
            requestInfo.setAttribute(FlowControlConstant.DEFAULT_REQUEST_EXCEPTION_ATTRIBUTE_NAME, exceptionInfo);
        }
        System.out.println("Before method: " + method.getName() + " with args: " + Arrays.toString(args));
    }
}
