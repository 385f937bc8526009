package com.drarenor.athena.framework.snowflake.handler;

import com.drarenor.athena.framework.snowflake.exception.SnowflakeInitException;
import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.util.algorithm.id.snowflake.WorkerIdConfig;
import com.galritor.agile.framework.core.util.algorithm.id.snowflake.WorkerIdHandler;

public class AthenaWorkerIdHandler implements WorkerIdHandler {

    public static final AthenaWorkerIdHandler INSTANCE = new AthenaWorkerIdHandler();

    /**
     * Volatile so a value set from the startup event thread is seen by threads that create
     * generators later.
     */
    private volatile Integer workerId;

    @Override
    public WorkerIdConfig create() {
        // Defaults to 6 bits, matching the 0..63 range the listener assigns; with a smaller setting
        // the listener assigns only ids these bits hold.
        long workerIdBit = JaProperty.getLong("athena.snowflake.workerIdBit", 6l);
        // Null until the listener or a direct setWorkerId call has run; until then no generator
        // can be created.
        if (null == workerId) {
            throw new SnowflakeInitException("雪花算法还未进行初始化");
        }
        return WorkerIdConfig.builder()
                .workerId(workerId).workerIdBit(workerIdBit).build();
    }

    public void setWorkerId(Integer workerId) {
        this.workerId = workerId;
    }
}
