/*
 * Holds one JaSnowflakeId for TaskMap backlog tasks, built once at class load from createDefaultA
 * and the worker-id adapter, and nextId delegates to it.
 */
package com.drarenor.athena.framework.snowflake.example;

import com.drarenor.athena.framework.snowflake.AthenaWorkerIdAdapter;
import com.galritor.agile.framework.core.util.algorithm.id.snowflake.JaSnowflakeId;

/***
 * @Description TaskMap 待办任务 雪花算法定义
 */
public class TaskMapBacklogSnowflakeId {

    private static final JaSnowflakeId INSTANCE = JaSnowflakeId.newInstance(AthenaSnowflake.createDefaultA(), AthenaWorkerIdAdapter.INSTANCE);

    public static Long nextId() {
        return INSTANCE.get();
    }


}
