/*
 * Runs one query per data source concurrently on a shared cached thread pool and returns the
 * results in the same order as the input list. Both public methods pass the same arguments to
 * every data source and differ only in whether metadata is fetched too. run submits every task
 * first, then waits on the futures in list order.
 */
package com.drarenor.athena.atdm.datasource.datasource;

import com.drarenor.athena.appcore.auth.AppAuthContext;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.QueryResult;
import com.drarenor.athena.atdm.datasource.dto.PageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

/**
 * 多个数据源并行查询，结果顺序与数据源顺序一致
 */
public class ParallelQueryTaskUtils {

    private static final long TIMEOUT_SECONDS = 120;

    /**
     * The pool is static and cached, so it is shared by all callers and adds threads as concurrent
     * tasks need them.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private ParallelQueryTaskUtils() {
    }

    public static List<QueryResult> query(ExecuteContext executeContext, Map<String, Object> parameter, List<DataSourceBase> dataSourceList,
                                          PageInfo pageInfo, List<Map> sortInfo, List<Map> searchInfo)
            throws ExecutionException, TimeoutException, InterruptedException {
        return run(dataSourceList, ds -> ds.query(executeContext, parameter, pageInfo, sortInfo, searchInfo));
    }

    public static List<QueryResult> queryWithMetaData(ExecuteContext executeContext, Map<String, Object> parameter, List<DataSourceBase> dataSourceList,
                                                      PageInfo pageInfo, List<Map> sortInfo, List<Map> searchInfo)
            throws ExecutionException, TimeoutException, InterruptedException {
        return run(dataSourceList, ds -> ds.queryWithMetaData(executeContext, parameter, pageInfo, sortInfo, searchInfo));
    }

    private static List<QueryResult> run(List<DataSourceBase> dataSourceList, Function<DataSourceBase, QueryResult> task)
            throws ExecutionException, TimeoutException, InterruptedException {
        // The auth context is bound to the calling thread, so it is captured here; each worker
        // installs it before querying and clears it in finally, so a pooled thread does not carry
        // it into a later task.
        AppAuthContext context = AppAuthContextHolder.getContext();
        List<Future<QueryResult>> futures = new ArrayList<>();
        for (DataSourceBase dataSourceBase : dataSourceList) {
            futures.add(EXECUTOR.submit(() -> {
                AppAuthContextHolder.setContext(context);
                try {
                    return task.apply(dataSourceBase);
                } finally {
                    AppAuthContextHolder.clearContext();
                }
            }));
        }
        List<QueryResult> results = new ArrayList<>();
        for (Future<QueryResult> future : futures) {
            // The 120-second limit applies to each wait separately, counted from when that wait
            // begins; a timeout or a task failure is thrown as TimeoutException or
            // ExecutionException and no results are returned.
            results.add(future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS));
        }
        return results;
    }
}
