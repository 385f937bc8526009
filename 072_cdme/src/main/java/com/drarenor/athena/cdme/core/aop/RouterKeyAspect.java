/*
 * Runs before each Spring-proxied method annotated with @RouterKey and rejects the call when the
 * current request's routerKey header is empty, so the annotated method body does not run without
 * one.
 */
package com.drarenor.athena.cdme.core.aop;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.exception.ArgumentValidException;
import com.drarenor.athena.cdme.core.util.StringUtil;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.stereotype.Component;

/**
 * 请求头 routerKey 校验
 */
@Aspect
@Component(value = "cdmeRouterKeyAspect")
@EnableAspectJAutoProxy
public class RouterKeyAspect {

    /**
     * 前置校验
     * @param routerKeyAnnotation
     */
    @Before("@annotation(routerKeyAnnotation)")
    public void validate(RouterKey routerKeyAnnotation) {
        String routerKey = (String) DWServiceContext.getContext().getRequestHeader().get("routerKey");
        if(StringUtil.isEmpty(routerKey)){
            // The exception leaves the before-advice, so the proxied target method is not invoked.
            throw new ArgumentValidException(ErrorCodeEnum.ROUTE_KEY_EMPTY);
        }
    }
}
