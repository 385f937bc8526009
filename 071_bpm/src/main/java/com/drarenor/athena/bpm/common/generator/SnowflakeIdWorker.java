/*
 * Builds 64-bit ids from a millisecond offset since startTimestamp, a 3-bit data center id, a
 * 3-bit worker id and a 6-bit per-millisecond sequence. nextId is synchronized and keeps the last
 * timestamp and the sequence as shared state. When the clock goes backwards it reuses the last
 * timestamp. When 64 ids have been issued in one millisecond, it spins in blockNextMillis until
 * the clock passes that millisecond. timeGeneration supplies the clock and can be overridden.
 */
package com.drarenor.athena.bpm.common.generator;

import com.drarenor.athena.bpm.common.util.LoggerUtils;

class SnowflakeIdWorker {
    // ==============================Fields===========================================
    /** 开始时间截 */
    private final long startTimestamp = 1608466820000L;
    /** 机器id所占的位数 */
    private final long workerIdBits = 3L;
    /** 数据标识id所占的位数 */
    private final long datacenterIdBits = 3L;
    /** 支持的最大机器id，结果是7 (这个移位算法可以很快的计算出几位二进制数所能表示的最大十进制数) */
    private final long maxWorkerId = ~(-1L << workerIdBits);
    /** 支持的最大数据标识id，结果是7 */
    private final long maxDatacenterId = ~(-1L << datacenterIdBits);
    /** 序列在id中占的位数 */
    private final long sequenceBits = 6L;
    /** 机器ID向左移6位 */
    private final long workerIdShift = sequenceBits;
    /** 数据标识id向左移9位(6+3) */
    private final long datacenterIdShift = sequenceBits + workerIdBits;
    /** 时间截向左移12位(6+3+3) */
    private final long timestampLeftShift = sequenceBits + workerIdBits + datacenterIdBits;
    /** 生成序列的掩码，这里为63 */
    private final long sequenceMask = ~(-1L << sequenceBits);
    /** 工作机器ID */
    private long workerId;
    /** 数据中心ID */
    private long dataCenterId;
    /** 毫秒内序列(0~63) */
    private long sequence = 0L;
    /** 上次生成ID的时间截 */
    private long lastTimestamp = -1L;
    /** 当前时间较上一次发现时间回拨的偏移量 */
    private long offsetOfTimestamp = 0L;
    // ==============================Constructors=====================================
    /**
     * 构造函数
     *
     * @param workerId 工作ID (0~7)
     * @param dataCenterId 数据中心ID (0~7)
     */
    public SnowflakeIdWorker(long workerId, long dataCenterId) {
        // The bounds follow the bit widths: 3 bits give valid ids 0 to 7, since ~(-1 << 3) = 7.
        if (workerId > maxWorkerId || workerId < 0) {
            throw new IllegalArgumentException(String.format("worker Id can't be greater than %d or less than 0", maxWorkerId));
        }
        if (dataCenterId > maxDatacenterId || dataCenterId < 0) {
            throw new IllegalArgumentException(String.format("datacenter Id can't be greater than %d or less than 0", maxDatacenterId));
        }
        this.workerId = workerId;
        this.dataCenterId = dataCenterId;
    }

    // ==============================Methods==========================================

    /**
     * 获得下一个ID (该方法是线程安全的)
     *
     * @return SnowflakeId
     */
    public synchronized long nextId() {
        //获取当前时间戳
        long timestamp = timeGeneration();
        //检测时钟回拨
        if (timestamp < lastTimestamp) {
            //时钟回拨发生，记录回拨偏移量
            offsetOfTimestamp = (lastTimestamp - timestamp);
            //当前时间校正为前一次的生成时间
            timestamp = lastTimestamp;
            LoggerUtils.infoTrace(this.getClass().getName(),"  时钟回拨，时间戳偏移量更新为："+offsetOfTimestamp);
        }
        //同一毫秒内再次生成
        if (lastTimestamp == timestamp) {
            //同一时间生成的ID
            sequence = (sequence + 1) & sequenceMask;
            //上一毫秒内序列用完，下一毫秒
            if (sequence == 0) {
                // The sequence wrapped from 63 to 0, so all 64 slots of this millisecond are used;
                // the sequence stays 0 for the next millisecond. After a clock rollback, this wait
                // also lasts until the wall clock catches up with lastTimestamp.
                timestamp = blockNextMillis(lastTimestamp);
            }
        } else {
            //时间戳改变，毫秒内序列从0开始
            sequence = 0L;
        }
        //上次生成ID的时间
        lastTimestamp = timestamp;
        // Example: at startTimestamp + 1000 ms with data center 0, worker 2 and sequence 5, the id
        // is (1000 << 12) | (0 << 9) | (2 << 6) | 5 = 4096000 + 128 + 5 = 4096133.
        long timestampOffset = timestamp - startTimestamp;

        //移位并通过或运算拼到一起组成64位的ID
        return (timestampOffset << timestampLeftShift)
                | (dataCenterId << datacenterIdShift)
                | (workerId << workerIdShift)
                | sequence;
    }

    /**
     * 阻塞到下一个毫秒，直到获得新的时间戳
     *
     * @param lastTimestamp 上次生成ID的时间截
     * @return 当前时间戳
     */
    protected long blockNextMillis(long lastTimestamp) {
        long timestamp = timeGeneration();
        // Busy-waits without sleeping and returns the first reading strictly greater than
        // lastTimestamp.
        while (timestamp <= lastTimestamp) {
            timestamp = timeGeneration();
        }
        return timestamp;
    }

    /**
     * 返回以毫秒为单位的当前时间
     *
     * @return 当前时间(毫秒)
     */
    protected long timeGeneration() {
        return System.currentTimeMillis();
    }

}
