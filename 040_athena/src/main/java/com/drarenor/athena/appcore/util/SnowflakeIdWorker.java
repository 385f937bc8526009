/*
 * Builds 64-bit ids that increase within one process from a millisecond timestamp, the data center
 * id, the worker id and a per-millisecond sequence. All of this state lives in a single shared
 * instance whose methods are synchronized, so concurrent callers share the sequence and the last
 * timestamp. init is meant to run before newId; until it does, both ids are zero.
 */
package com.drarenor.athena.appcore.util;

/**
 * Snowflake ids: 41 bits of milliseconds since 2020-01-01, 5 bits data center, 5 bits worker and
 * a 12-bit sequence. One shared instance per process; the worker id is set by {@link #init}.
 */
public class SnowflakeIdWorker {

    private static final long START_TIMESTAMP = 1577836800000L;
    private static final long WORKER_ID_BITS = 5L;
    private static final long DATA_CENTER_ID_BITS = 5L;
    private static final long SEQUENCE_BITS = 12L;
    /**
     * ~(-1L << 5) leaves only the low five bits set, giving 31; the sequence mask works the same
     * way and gives 4095.
     */
    private static final long MAX_WORKER_ID = ~(-1L << WORKER_ID_BITS);
    private static final long MAX_DATA_CENTER_ID = ~(-1L << DATA_CENTER_ID_BITS);
    private static final long SEQUENCE_MASK = ~(-1L << SEQUENCE_BITS);
    private static final long WORKER_ID_SHIFT = SEQUENCE_BITS;
    private static final long DATA_CENTER_ID_SHIFT = SEQUENCE_BITS + WORKER_ID_BITS;
    /**
     * 12 + 5 + 5 = 22, so the timestamp occupies bit 22 and above.
     */
    private static final long TIMESTAMP_SHIFT = SEQUENCE_BITS + WORKER_ID_BITS + DATA_CENTER_ID_BITS;

    private static final SnowflakeIdWorker INSTANCE = new SnowflakeIdWorker();

    private long dataCenterId;
    private long workerId;
    private long sequence = 0L;
    private long lastTimestamp = -1L;

    private SnowflakeIdWorker() {
    }

    public static SnowflakeIdWorker getInstance() {
        return INSTANCE;
    }

    public synchronized void init(long dataCenterId, long workerId) {
        // Both ids must lie within 0 to 31 so they fit their five-bit fields without spilling into
        // the neighbouring field.
        if (dataCenterId > MAX_DATA_CENTER_ID || dataCenterId < 0) {
            throw new IllegalArgumentException(String.format("datacenter Id can't be greater than %d or less than 0", MAX_DATA_CENTER_ID));
        }
        if (workerId > MAX_WORKER_ID || workerId < 0) {
            throw new IllegalArgumentException(String.format("worker Id can't be greater than %d or less than 0", MAX_WORKER_ID));
        }
        this.dataCenterId = dataCenterId;
        this.workerId = workerId;
    }

    /**
     * A clock that moved back keeps using the last timestamp, so ids stay unique and increasing.
     */
    public synchronized long newId() {
        long timestamp = Math.max(System.currentTimeMillis(), lastTimestamp);
        if (timestamp == lastTimestamp) {
            sequence = (sequence + 1) & SEQUENCE_MASK;
            // A wrap to 0 means 4096 ids were already issued in this millisecond, so the loop
            // spins until the clock passes lastTimestamp and a fresh millisecond starts.
            if (sequence == 0) {
                while (timestamp <= lastTimestamp) {
                    timestamp = System.currentTimeMillis();
                }
            }
        } else {
            // A new millisecond restarts the sequence at 0.
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        // Example: 1000 ms after the start, data center 1, worker 2 and sequence 3 give 4194304000
        // | 131072 | 8192 | 3 = 4194443267.
        return ((timestamp - START_TIMESTAMP) << TIMESTAMP_SHIFT)
                | (dataCenterId << DATA_CENTER_ID_SHIFT)
                | (workerId << WORKER_ID_SHIFT)
                | sequence;
    }
}
