/*
 * Sets the message locale for each intercepted call from the request's "locale" header. It falls
 * back to en_US when the header is absent or empty, sets the locale only when a Spring request is
 * bound to the thread, and clears the locale context once the call ends.
 */
package com.drarenor.athena.bpm.api.interceptor;

import com.drarenor.athena.bpm.resource.MessageResourceUtils;

import java.util.Locale;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang3.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class ApiAccessInterceptor implements MethodInterceptor {
    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        try{
            // Calls made outside a web request skip the locale setup and still proceed.
            if(Objects.nonNull(RequestContextHolder.getRequestAttributes())) {
                HttpServletRequest httpServletRequest = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
                String localeString = httpServletRequest.getHeader("locale");
                if(StringUtils.isNotEmpty(localeString)) {
                    MessageResourceUtils.setLocale(localeString);
                }else{
                    MessageResourceUtils.setLocale(new Locale("en", "US"));
                }
            }
            return methodInvocation.proceed();
        }finally {
            // Runs even when the call throws, so cleanup also follows a failed call.
            MessageResourceUtils.removeLocaleContext();
        }
    }
}
