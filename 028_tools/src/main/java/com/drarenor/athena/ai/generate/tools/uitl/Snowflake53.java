/*
 * Builds numeric ids from one shared instance: milliseconds since a fixed epoch in the high bits,
 * a 5-bit machine id from the local IP address, and a 7-bit per-millisecond sequence in the low
 * bits. Every call goes through the synchronized genId, which guards the shared lastStamp and
 * sequence.
 */
package com.drarenor.athena.ai.generate.tools.uitl;

import java.net.InetAddress;

public final class Snowflake53 {

    private static final Snowflake53 INSTANCE = new Snowflake53();

    public static long nextId() {
        return INSTANCE.genId();
    }

    // 基准时间：2020-01-01
    private static final long EPOCH = 1577836800000L;

    // 机器ID位：5bit = 0~31
    private static final int MACHINE_BITS = 5;

    // 序列位：7bit = 0~127
    private static final int SEQ_BITS     = 7;

    private static final long MAX_MACHINE = ~(-1L << MACHINE_BITS); // 31
    private static final long MAX_SEQ     = ~(-1L << SEQ_BITS);     // 127

    private static final int MACHINE_SHIFT   = SEQ_BITS;             // 7
    private static final int TIMESTAMP_SHIFT = MACHINE_BITS + SEQ_BITS; // 12

    private final long machineId;
    private long lastStamp = -1L;
    private long sequence  = 0L;

    private Snowflake53() {
        machineId = getMachineId();
        if (machineId < 0 || machineId > MAX_MACHINE) {
            throw new IllegalArgumentException("machine.id must be 0~31");
        }
    }

    private synchronized long genId() {
        long curr = System.currentTimeMillis();
        if (curr < lastStamp) {
            throw new RuntimeException("Clock moved backwards!");
        }

        if (curr == lastStamp) {
            // The mask wraps 127 + 1 to 0, so 128 ids have been issued this millisecond; the loop
            // then spins until the clock moves on.
            sequence = (sequence + 1) & MAX_SEQ;
            if (sequence == 0) {
                curr = tilNextMillis(lastStamp);
            }
        } else {
            sequence = 0L;
        }
        lastStamp = curr;

        // Example: 5 ms after the epoch, machine 3 and sequence 2 give (5<<12)|(3<<7)|2 =
        // 20480+384+2 = 20866.
        return ((curr - EPOCH) << TIMESTAMP_SHIFT)
                | (machineId << MACHINE_SHIFT)
                | sequence;
    }

    private long tilNextMillis(long last) {
        long now;
        while ((now = System.currentTimeMillis()) <= last) {
            // 自旋等待进入下一毫秒
        }
        return now;
    }

    private static long getMachineId() {
        try {
            // Only the low 5 bits of the address's last byte are kept, so hosts ending in .35 and
            // .3 both get machine id 3; any lookup failure yields 0.
            int ip = InetAddress.getLocalHost().getAddress()[3] & 0xFF;
            return ip & MAX_MACHINE; // 保证在0~31
        } catch (Exception e) {
            return 0L;
        }
    }

    /* 测试 */
    public static void main(String[] args) {
        for (int i = 0; i < 20; i++) {
            long id = Snowflake53.nextId();
            System.out.println(id + "  length=" + String.valueOf(id).length());
        }
    }
}
