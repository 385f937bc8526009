/*
 * Thin wrappers over Sentinel's static entry and exit calls, used by SentinelHttpIntercept to
 * count one pass through a named resource.
 */
package com.drarenor.athena.flowlimit.sentinel;

import com.alibaba.csp.sentinel.SphO;
import com.alibaba.csp.sentinel.SphU;
import com.alibaba.csp.sentinel.slots.block.BlockException;

/**
 * 资源相关
 *
 */
public class SentinelResourceUtil {

    /**
     * 添加资源
     *
     * @param resourceName 资源名称
     * @throws BlockException 异常
     */
    public static void addResource(String resourceName) throws BlockException {
        // Throws BlockException when a loaded rule rejects the call; the returned Entry is not
        // kept, so exit() must follow on the same thread.
        SphU.entry(resourceName);
    }

    /**
     * 退出资源
     *
     */
    public static void exit() {
        // Closes the entry opened by addResource through the current thread's Sentinel context.
        SphO.exit();
    }

}
