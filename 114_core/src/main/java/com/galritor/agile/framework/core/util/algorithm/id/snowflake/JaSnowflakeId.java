/*
 * Produces ids one at a time under the instance lock. get sets up the worker fields on first use,
 * reads the clock in time units since the begin time, and counts a sequence within each unit. When
 * the sequence wraps, it waits for the next unit.
 */
package com.galritor.agile.framework.core.util.algorithm.id.snowflake;

import com.galritor.agile.framework.core.util.JaDateUtil;

import java.text.SimpleDateFormat;

import lombok.SneakyThrows;

/**
 * id = time units since begin | worker id | sequence. The worker id is asked from the handler on
 * the first get.
 */
public class JaSnowflakeId {

    private final JaSnowflakeIdConfig config;

    private final WorkerIdHandler workerIdHandler;

    private final long beginTime;

    private final long sequenceMask;

    private long workerId = -1L;

    private long workerIdShift;

    private long timeShift;

    private long lastTime = -1L;

    private long sequence;

    @SneakyThrows
    private JaSnowflakeId(JaSnowflakeIdConfig config, WorkerIdHandler workerIdHandler) {
        this.config = config;
        this.workerIdHandler = workerIdHandler;
        this.beginTime = new SimpleDateFormat(JaDateUtil.Format_DateTime).parse(config.getBeginTimeStr()).getTime();
        // A mask of the low sequenceNumberBit bits; for example, 12 bits give 4095.
        this.sequenceMask = ~(-1L << config.getSequenceNumberBit());
    }

    public static JaSnowflakeId newInstance(JaSnowflakeIdConfig config, WorkerIdHandler workerIdHandler) {
        return new JaSnowflakeId(config, workerIdHandler);
    }

    public synchronized long get() {
        if (workerId < 0) {
            WorkerIdConfig workerIdConfig = workerIdHandler.create();
            // The worker id must fit its bits, for example 0 to 1023 for 10 bits; otherwise get
            // throws, the worker stays unset, and the next call asks the handler again.
            if (workerIdConfig.getWorkerId() < 0 || workerIdConfig.getWorkerId() > ~(-1L << workerIdConfig.getWorkerIdBit())) {
                throw new IllegalStateException("workerId out of range: " + workerIdConfig.getWorkerId());
            }
            workerIdShift = config.getSequenceNumberBit();
            timeShift = workerIdShift + workerIdConfig.getWorkerIdBit();
            workerId = workerIdConfig.getWorkerId();
        }
        long time = currentTime();
        if (time < lastTime) {
            throw new IllegalStateException("clock moved backwards " + (lastTime - time) + " units");
        }
        // Within the same unit the sequence grows; when it wraps to 0, the loop spins until the
        // clock reaches a later unit.
        if (time == lastTime) {
            sequence = (sequence + 1) & sequenceMask;
            if (0 == sequence) {
                while ((time = currentTime()) <= lastTime) {
                    Thread.yield();
                }
            }
        } else {
            sequence = 0L;
        }
        lastTime = time;
        // With 12 sequence bits and 10 worker bits, time 5, worker 3 and sequence 2 give 5<<22 |
        // 3<<12 | 2 = 20983810.
        return (time << timeShift) | (workerId << workerIdShift) | sequence;
    }

    private long currentTime() {
        return (System.currentTimeMillis() - beginTime) / config.getTimeUnit();
    }
}
