/*
 * Gathers the atdm v1 action, data-query and recycle paths as constants. None of them starts with
 * a slash, so they join correctly only to a base address that already ends with one.
 */
package com.drarenor.athena.atmc.http.constant;

public class AtdmApiConstant {

    private AtdmApiConstant(){}

    public static final String  ACTION_SUBMIT_TASK = "api/atdm/v1/action/submit/task";

    public static final String ACTION_EXECUTE ="api/atdm/v1/action/execute";

    public static final String DATA_QUERY_BY_ACTION_ID = "api/atdm/v1/data/query/by/actionId";

    public static final String ACTION_SUBMIT_MERGE_TASK = "api/atdm/v1/action/submit/mergeTask";

    public static final String ACTION_SUBMIT_MERGE_TASK_CROSS_BK = "api/atdm/v1/action/submit/mergeTaskCrossBk";

    /**
     * The three recycle paths share one prefix and differ only in their last segment: expired,
     * unexpired or deleted.
     */
    public static final String RECYCLE_STATE_EXPIRED = "api/atdm/v1/recycle/state/expired";

    public static final String RECYCLE_STATE_UNEXPIRED ="api/atdm/v1/recycle/state/unexpired";

    public static final String RECYCLE_STATE_DELETED = "api/atdm/v1/recycle/state/deleted";

    public static final String DATA_QUERY_BY_ACTION = "api/atdm/v1/data/query/by/action";

    public static final String ACTION_SUBMIT_RETURN_MERGE_TASK="api/atdm/v1/action/submit/returnTask";

    public static final String WITH_META_DATA="api/atdm/v1/data/query/by/backlog/withmetadata";

    public static final String ACTION_SUBMIT_MERGE_TASK_RETRY = "api/atdm/v1/action/submit/mergeTaskRetry";

    /**
     * The only entry here with a query string; {size} is a template variable the caller supplies.
     */
    public static final String CACHE_RESET="api/atdm/v1/cache/reset?size={size}";

}
