/*
 * Clears the per-thread state held by four classes in one call, and offers a wrapper that runs any
 * cleanup action with logging. Failures are logged and swallowed, so callers never see an
 * exception from either method.
 */
package com.drarenor.athena.agiledataquery.utils;

import com.drarenor.athena.agiledataquery.context.DWServiceContext;
import com.drarenor.athena.agiledataquery.service.inner.KgInnerService;
import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUserLocal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ThreadLocal清理工具类，用于统一管理ThreadLocal变量的清理
 */
public class ThreadLocalCleanupUtil {

    private static final Logger log = LoggerFactory.getLogger(ThreadLocalCleanupUtil.class);
    
    /**
     * 清理所有业务相关的ThreadLocal变量
     */
    public static void cleanupAllThreadLocals() {
        // The four clears share one try block, so if one throws, the ones after it are skipped for
        // this thread and only a warning is logged.
        try {
            // 清理DWServiceContext中的ThreadLocal变量
            DWServiceContext.clear();
            
            // 清理DataMapFilter中的ThreadLocal变量
            DataMapFilter.clear();
            
            // 清理KgInnerService中的ThreadLocal变量
            KgInnerService.cleanThreads();
            
            // 清理AthenaUserLocal中的ThreadLocal变量
            AthenaUserLocal.removeUser();
            
            log.debug("Successfully cleaned all ThreadLocal variables");
            
        } catch (Exception e) {
            log.warn("Failed to clean some ThreadLocal variables", e);
        }
    }
    
    /**
     * 清理特定类型的ThreadLocal变量
     * 
     * @param threadLocalName ThreadLocal变量名称
     * @param cleanupAction 清理操作
     */
    public static void cleanupThreadLocal(String threadLocalName, Runnable cleanupAction) {
        try {
            // A null action raises a NullPointerException, which is caught here and logged as a
            // warning under the given name.
            cleanupAction.run();
            log.debug("Successfully cleaned ThreadLocal: {}", threadLocalName);
        } catch (Exception e) {
            log.warn("Failed to clean ThreadLocal: {}", threadLocalName, e);
        }
    }
}
