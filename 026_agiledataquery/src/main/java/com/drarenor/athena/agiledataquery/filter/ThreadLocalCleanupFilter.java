/*
 * Registered for request and error dispatches, it runs
 * ThreadLocalCleanupUtil.cleanupAllThreadLocals on the same thread once the rest of the filter
 * chain and the servlet finish or throw. Lowest precedence puts it nearest the servlet among
 * ordered filters, so its cleanup runs before outer filters finish their own post-processing.
 */
package com.drarenor.athena.agiledataquery.filter;

import com.drarenor.athena.agiledataquery.utils.ThreadLocalCleanupUtil;

import java.io.IOException;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * ThreadLocal清理Filter
 * 
 * 在请求处理的最后阶段清理ThreadLocal变量，
 * 防止线程池环境下的内存泄漏
 */
@Component
@WebFilter(urlPatterns = "/*", dispatcherTypes = {DispatcherType.REQUEST, DispatcherType.ERROR})
@Order(Ordered.LOWEST_PRECEDENCE)
public class ThreadLocalCleanupFilter implements Filter {
    
    private static final Logger logger = LoggerFactory.getLogger(ThreadLocalCleanupFilter.class);
    
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        logger.info("ThreadLocalCleanupFilter initialized");
    }
    
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) 
            throws IOException, ServletException {
        
        // The finally block runs the cleanup whether the chain returns normally or throws, so the
        // chain's own exception still propagates afterwards.
        try {
            // 继续执行请求处理
            chain.doFilter(request, response);
        } finally {
            // 在finally块中确保ThreadLocal被清理
            try {
                ThreadLocalCleanupUtil.cleanupAllThreadLocals();
                logger.debug("ThreadLocal cleanup completed in filter");
            } catch (Exception e) {
                logger.error("Failed to cleanup ThreadLocal in filter", e);
            }
        }
    }
    
    @Override
    public void destroy() {
        logger.info("ThreadLocalCleanupFilter destroyed");
    }
}
