/*
 * Hooks into Spring MVC interceptor setup and strips out each registration whose interceptor is a
 * SentinelWebInterceptor, reading the registry's private "registrations" list and each
 * registration's private "interceptor" field by reflection. Only registrations present when
 * addInterceptors runs are removed.
 */
package com.drarenor.athena.flowcontrol.init;

import com.alibaba.csp.sentinel.adapter.spring.webmvc.SentinelWebInterceptor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Removes any Sentinel web interceptor already registered in the interceptor registry.
 */
@Slf4j
public class FlowInterceptPreConfiguration implements WebMvcConfigurer {

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        removeInitialIntercept(registry);
    }

    private void removeInitialIntercept(InterceptorRegistry registry) {
        Class<? extends InterceptorRegistry> registryClass = registry.getClass();
        try {
            Field registrationsField = registryClass.getDeclaredField("registrations");
            registrationsField.setAccessible(true);
            // The field holds the registry's own list object, so removing from it changes the
            // registry directly.
            List<InterceptorRegistration> registrationsList = (List<InterceptorRegistration>) registrationsField.get(registry);
            // Matches are collected first and removed after the loop, because removing during the
            // for-each would throw ConcurrentModificationException.
            List<InterceptorRegistration> removeList = new ArrayList<>();
            for (InterceptorRegistration temp :
                    registrationsList) {
                Class<? extends InterceptorRegistration> tempClass = temp.getClass();
                Field interceptorField = tempClass.getDeclaredField("interceptor");
                interceptorField.setAccessible(true);
                HandlerInterceptor interceptorHandle = (HandlerInterceptor) interceptorField.get(temp);
                // instanceof also matches subclasses, and is false for a null interceptor, so such
                // registrations are kept.
                if (interceptorHandle instanceof SentinelWebInterceptor) {
                    removeList.add(temp);
                }
            }
            registrationsList.removeAll(removeList);
            log.info("Remove Sentinel initial Intercept Success");
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // If either private field is absent or inaccessible, configuration fails with an
            // unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
