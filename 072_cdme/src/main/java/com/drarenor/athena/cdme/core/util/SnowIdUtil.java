/*
 * Generates 64-bit snowflake-style ids from one shared SnowFlake instance. Each id packs three
 * parts: milliseconds since a fixed local-time epoch shifted left 22 bits, the worker id shifted
 * left 12 bits, and a 12-bit per-millisecond sequence. nextId is synchronized on that instance and
 * keeps lastTime and sequence, while a static map records the last time used per worker id. If the
 * clock moves back under 3 ms, it waits; a larger jump switches workerId to a map entry whose last
 * time is not ahead of the clock. The public methods return the id as a long, decimal text or
 * zero-padded hex.
 */
package com.drarenor.athena.cdme.core.util;

import com.drarenor.athena.cdme.core.exception.BusinessException;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnowIdUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(SnowIdUtil.class);
    private static class SnowFlake {
        private static final SnowFlake SNOW_FLAKE;

        static {
            SNOW_FLAKE = new SnowFlake();
        }

        private static final ZoneId ZONE = ZoneId.systemDefault();

        private static final long EPOCH;

        static {
            // The epoch is local midnight in the system default zone, so ids depend on the host's
            // time zone.
            LocalDateTime begin = LocalDateTime.of(2021, 8, 30, 0, 0, 0);
            Instant instant = begin.atZone(ZONE).toInstant();
            EPOCH = instant.toEpochMilli();
        }
        private static final long SEQUENCE_BITS = 12L;
        private static final long WORKER_ID_BITS = 10L;
        // 4095
        private static final long SEQUENCE_MASK = (1 << SEQUENCE_BITS) - 1;
        // 12
        private static final long WORKER_ID_LEFT_SHIFT_BITS = SEQUENCE_BITS;
        // 22
        private static final long TIMESTAMP_LEFT_SHIFT_BITS = WORKER_ID_BITS + WORKER_ID_LEFT_SHIFT_BITS;

        private static final long BACKUP_COUNT = 3L;

        private static final long WORKER_ID_MAX_VALUE = 256L;

        private static long workerId = 1L;
        private long sequence;

        private long lastTime;

        private static Map<Long,Long> workerIdLastTimeMap;

        /**
         * 时钟回拨时最多回拨3ms
         */
        private static final long MAX_BACKWARD_MS = 3L;

        static {
            workerIdLastTimeMap = new ConcurrentHashMap<>();
            // Seeds four worker ids at class load: the default workerId plus 0 to 3 times 256,
            // i.e. 1, 257, 513 and 769. Each starts with last time 0, so each is free for the
            // backup switch.
            for (long i = 0L; i <= BACKUP_COUNT; i++) {
                workerIdLastTimeMap.put(workerId + i* WORKER_ID_MAX_VALUE,0L);
            }
        }

        /**
         * Accepts 0 to 255. A new id has no map entry until nextId records one.
         */
        public static void setWorkerId(final long workerId) {
            if (workerId > (WORKER_ID_MAX_VALUE - 1) || workerId < 0) {
                throw new BusinessException("workId 初始化参数信息非法");
            }
            SnowFlake.workerId = workerId;
        }

        /**
         * 核心方法: 获取雪花Id
         */
        public synchronized long nextId() {
            long currentMillis = System.currentTimeMillis();
            if (lastTime > currentMillis) {// 已经出现回拨现象
                // A backward jump under 3 ms is waited out. wait releases the monitor for the gap,
                // then the spin returns a time of at least lastTime, which either continues the
                // sequence or starts a new millisecond.
                if (lastTime - currentMillis < MAX_BACKWARD_MS) {
                    // 回拨时间小于3ms，等待
                    synchronized (this) {
                        try {
                            wait(lastTime - currentMillis);
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                        }
                    }
                    currentMillis = waitUntilNextTime(lastTime - 1);
                } else {
                    //时间叠加并且备用workId服务
                    tryGenerateKeyOnBackup(currentMillis);
                }
            }

            if (lastTime == currentMillis) {
                // In the same millisecond the sequence increments through the mask. When it wraps
                // to 0 after 4096 ids, the loop spins to the next millisecond and uses sequence 0
                // there.
                if (0L == (sequence = ++sequence & SEQUENCE_MASK)) {
                    currentMillis = waitUntilNextTime(currentMillis);
                }
            } else {
                // A new millisecond restarts the sequence at 0.
                sequence = 0L;
            }

            lastTime = currentMillis;

            // Records the time against the current worker, so a later backup switch can tell
            // whether that worker is free.
            workerIdLastTimeMap.put(workerId,lastTime);

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("{}-{}-{}", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                        .format(new Date(lastTime)), workerId, sequence);
            }

            // Example: 5 ms after the epoch, worker 1 and sequence 3 give 5×4194304 + 4096 + 3 =
            // 20975619.
            return ((currentMillis - EPOCH) << TIMESTAMP_LEFT_SHIFT_BITS) | (workerId << WORKER_ID_LEFT_SHIFT_BITS) | sequence;
        }

        /**
         * 切换到上次时间不晚于当前时间的备用workId
         * @param currentMillis
         * @return
         */
        private long tryGenerateKeyOnBackup(long currentMillis) {

            LOGGER.info("try GenerateKey OnBackup, map:{}",workerIdLastTimeMap);

            Iterator<Map.Entry<Long, Long>> iterator = workerIdLastTimeMap.entrySet().iterator();
            while (iterator.hasNext()) {

                Map.Entry<Long, Long> entry = iterator.next();

                workerId = entry.getKey();

                Long tempLastTime = entry.getValue();

                lastTime = tempLastTime == null ? 0L : tempLastTime;

                // Entries are scanned in the map's unsorted iteration order. The first worker
                // whose last time is not after currentMillis is adopted along with that time;
                // nextId ignores the return value.
                if (lastTime <= currentMillis){
                    return lastTime;
                }

            }

            // If every worker's last time is ahead of the clock, id generation fails with
            // BusinessException.
            throw new BusinessException(String.format(
                    "Clock is moving backwards, current time is %d milliseconds, workerId map = " + workerIdLastTimeMap, currentMillis));

        }

        private long waitUntilNextTime(final long lastTime) {
            long time = System.currentTimeMillis();
            // Busy-waits without sleeping until the clock passes the given time.
            while (time <= lastTime) {
                time = System.currentTimeMillis();
            }
            return time;
        }
    }

    /**
     * 雪花Id生成器调用 返回Long类型
     *
     * @return Long (uniqueLong)
     */
    public static long uniqueLong() {
        return SnowFlake.SNOW_FLAKE.nextId();
    }

    /**
     * 雪花Id生成器调用 返回String类型
     *
     * @return String (uniqueString, uniqueLong 基础上toString)
     */
    public static String uniqueString() {
        return String.valueOf(uniqueLong());
    }

    /**
     * 雪花Id生成器调用 返回十六进制字符串 且最长为16位
     *
     * 不以字母开头
     *
     * 不超过16位
     *
     * 只含数字与英文字母
     *
     * @return String
     */
    public static String uniqueLongHex() {
        //补十六进制字符串长度为16进制，避免生成数字以字母开头
        return String.format("%016x", uniqueLong());
    }

}
