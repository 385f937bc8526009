/*
 * Checks on a bare InterceptorRegistry that, once the stock Sentinel interceptor has been added,
 * the program's pre-configuration followed by HttpInterceptRegister leaves exactly one
 * interceptor, the SentinelWebIntercept subclass.
 */
package com.drarenor.athena.flowcontrol;

import com.alibaba.csp.sentinel.adapter.spring.webmvc.SentinelWebInterceptor;
import com.drarenor.athena.flowcontrol.external.HttpInterceptRegister;
import com.drarenor.athena.flowcontrol.init.FlowInterceptPreConfiguration;
import com.drarenor.athena.flowcontrol.sentinel.intercept.SentinelWebIntercept;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.handler.MappedInterceptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HttpInterceptRegisterTest {

    @Test
    void replacesStockSentinelInterceptor() throws Exception {
        InterceptorRegistry registry = new InterceptorRegistry();
        registry.addInterceptor(new SentinelWebInterceptor());
        new FlowInterceptPreConfiguration().addInterceptors(registry);
        HttpInterceptRegister.registerFlowIntercept(registry);

        // getInterceptors is protected, so reflection is used to read the registry's list.
        Method getInterceptors = InterceptorRegistry.class.getDeclaredMethod("getInterceptors");
        getInterceptors.setAccessible(true);
        List<?> interceptors = (List<?>) getInterceptors.invoke(registry);
        assertEquals(1, interceptors.size());
        // The survivor must be the program's subclass, not the stock SentinelWebInterceptor that
        // was added first.
        assertTrue(((MappedInterceptor) interceptors.get(0)).getInterceptor() instanceof SentinelWebIntercept);
    }
}
