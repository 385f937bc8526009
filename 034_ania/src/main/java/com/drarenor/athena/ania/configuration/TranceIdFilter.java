/*
 * Servlet filter, ordered first, that makes sure each request has a traceId in the MDC before the
 * rest of the chain runs. It generates a random UUID when none is present and clears MdcUtil state
 * after the chain completes.
 */
package com.drarenor.athena.ania.configuration;

import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.ania.util.MdcUtil;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;

@Order(1)
@Configuration
@Slf4j
public class TranceIdFilter implements Filter {
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // filter在执行拦截器之前，设置traceId。
        String traceId = MdcUtil.get("traceId");
        // Blank counts as missing, so a whitespace-only traceId is replaced too.
        if(StrUtil.isBlank(traceId)) {
            MdcUtil.setTraceId(UUID.randomUUID().toString());
        }
        try {
            chain.doFilter(request, response);
        } finally {
            // Runs in finally, so it also executes when the chain throws.
            MdcUtil.clear();
        }
    }
}
