/*
 * JaProperty keys that DynamicThreadPool reads when it fetches core and maximum sizes again.
 */
package com.drarenor.athena.atmc.core.concurrent.pool;

public interface DynamicThreadPoolConstant {

    String DYNAMIC_THREADPOOL_CORESIZE = "dynamic.threadPool.coreSize";

    String DYNAMIC_THREADPOOL_MAXSIZE = "dynamic.threadPool.maxSize";

}
