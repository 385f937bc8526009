/*
 * Generates numeric IDs from the clock plus a per-instance sequence, in three independent forms.
 * nextId packs the time since the epoch constant, the datacenter id, the worker id and a 12-bit
 * sequence into a long. nextMiniId packs the time, the worker id and an 8-bit sequence, while
 * nextIntId returns whole seconds since the epoch constant, at most one value per second. Each
 * form keeps its own last-time and sequence state, and the generating methods synchronize on the
 * instance so concurrent callers get distinct values. When a sequence wraps within one
 * millisecond, tilNextMillis spins until the clock moves on.
 */
package com.drarenor.athena.datamap.utils;

import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>名称：IdWorker.java</p>
 * <p>描述：分布式自增长ID</p>
 * <pre>
 *     Twitter的 Snowflake　JAVA实现方案
 * </pre>
 * 核心代码为其IdWorker这个类实现，其原理结构如下，我分别用一个0表示一位，用—分割开部分的作用：
 * 1||0---0000000000 0000000000 0000000000 0000000000 0 --- 00000 ---00000 ---000000000000
 * 在上面的字符串中，第一位为未使用（实际上也可作为long的符号位），接下来的41位为毫秒级时间，
 * 然后5位datacenter标识位，5位机器ID（并不算标识符，实际是为线程标识），
 * 然后12位该毫秒内的当前毫秒内的计数，加起来刚好64位，为一个Long型。
 * 这样的好处是，整体上按照时间自增排序，并且整个分布式系统内不会产生ID碰撞（由datacenter和机器ID作区分）。
 */
public class IdWorker {
	private final static Logger log = LoggerFactory.getLogger(IdWorker.class);
	/** 开始时间截 (2018-01-01) */
	private final long twepoch = 1514736000000L;

	/** 机器id所占的位数 */
	private final long workerIdBits = 5L;

	/** 数据标识id所占的位数 */
	private final long datacenterIdBits = 5L;

	/** 支持的最大机器id，结果是31 (这个移位算法可以很快的计算出几位二进制数所能表示的最大十进制数) */
	private final long maxWorkerId = -1L ^ (-1L << workerIdBits);

	/** 支持的最大数据标识id，结果是31 */
	private final long maxDatacenterId = -1L ^ (-1L << datacenterIdBits);

	/** 序列在id中占的位数 */
	private final long sequenceBits = 12L;

	/** 序列在id中占的位数 */
	private final long sequenceBits2 = 8L;

	/** 序列在id中占的位数 */
	private final long sequenceBits3 = 4L;

	/** 机器ID向左移12位 */
	private final long workerIdShift = sequenceBits;

	/** 机器ID向左移8位 */
	private final long workerIdShift2 = sequenceBits2;

	/** 数据标识id向左移17位(12+5) */
	private final long datacenterIdShift = sequenceBits + workerIdBits;

	/** 时间截向左移22位(5+5+12) */
	private final long timestampLeftShift = sequenceBits + workerIdBits + datacenterIdBits;

	/** 时间截向左移13位(5+8) */
	private final long timestampLeftShift2 = sequenceBits2 + workerIdBits;

	/** 时间截向左移4位 */
	private final long timestampLeftShift3 = sequenceBits3;

	/** 生成序列的掩码，这里为4095 (0b111111111111=0xfff=4095) */
	private final long sequenceMask = -1L ^ (-1L << sequenceBits);

	/** 生成序列的掩码，这里为255 (0b11111111=0xff=255) */
	private final long sequenceMask2 = -1L ^ (-1L << sequenceBits2);

	/** 生成序列的掩码，这里为15 (0b1111=0xf=15) */
	private final long sequenceMask3 = -1L ^ (-1L << sequenceBits3);

	/** 工作机器ID(0~31) */
	private long workerId;

	/** 数据中心ID(0~31) */
	private long datacenterId;

	/** 毫秒内序列(0~4095) */
	private long sequence = 0L;

	/** 毫秒内序列(0~255) */
	private long sequence2 = 0L;

	/** 毫秒内序列 */
	private long sequence3 = 0L;

	/** 上次生成ID的时间截 */
	private long lastTimestamp = -1L;

	/** 上次生成ID的时间截 */
	private long lastTimestamp2 = -1L;

	/** 上次生成ID的时间截 */
	private long lastTimestamp3 = -1L;

	/**
	 * 构造函数
	 */
	public IdWorker() {
		this.workerId = 0;
		this.datacenterId = 0;
	}

	//==============================Constructors=====================================
	/**
	 * 构造函数
	 * @param workerId 工作ID (0~31)
	 * @param datacenterId 数据中心ID (0~31)
	 */
	public IdWorker(long workerId, long datacenterId) {
		// Rejects ids outside 0..31 so that neither value can spill into a neighbouring bit field
		// of the ID.
		if (workerId > maxWorkerId || workerId < 0) {
			throw new IllegalArgumentException(String.format("worker Id can't be greater than %d or less than 0", maxWorkerId));
		}
		if (datacenterId > maxDatacenterId || datacenterId < 0) {
			throw new IllegalArgumentException(String.format("datacenter Id can't be greater than %d or less than 0", maxDatacenterId));
		}
		this.workerId = workerId;
		this.datacenterId = datacenterId;
	}

	// ==============================Methods==========================================
	/**
	 * 获得下一个ID (该方法是线程安全的)
	 * @return SnowflakeId
	 */
	public synchronized long nextId() {
		// Example with datacenter 1, worker 2 and sequence 3: the low 22 bits are 1<<17 | 2<<12 |
		// 3 = 131072 + 8192 + 3 = 139267, and the elapsed milliseconds sit above them.
		long timestamp = timeGen();

		//如果当前时间小于上一次ID生成的时间戳，说明系统时钟回退过这个时候应当抛出异常
		if (timestamp < lastTimestamp) {
			throw new RuntimeException(
					String.format("Clock moved backwards.  Refusing to generate id for %d milliseconds", lastTimestamp - timestamp));
		}

		//如果是同一时间生成的，则进行毫秒内序列
		if (lastTimestamp == timestamp) {
			// The mask wraps 4095 + 1 to 0; that marks the 4097th call in this millisecond, which
			// therefore moves to the next millisecond with sequence 0.
			sequence = (sequence + 1) & sequenceMask;
			//毫秒内序列溢出
			if (sequence == 0) {
				//阻塞到下一个毫秒,获得新的时间戳
				timestamp = tilNextMillis(lastTimestamp);
			}
		}
		//时间戳改变，毫秒内序列重置
		else {
			sequence = 0L;
		}

		//上次生成ID的时间截
		lastTimestamp = timestamp;

		//移位并通过或运算拼到一起组成64位的ID
		return ((timestamp - twepoch) << timestampLeftShift) | (datacenterId << datacenterIdShift) | (workerId << workerIdShift) | sequence;
	}

	/**
	 * 获得下一个ID (该方法是线程安全的)
	 * @return SnowflakeId
	 */
	public synchronized long nextMiniId() {
		// The datacenter id is not part of this form: the worker id sits in bits 8 to 12 above the
		// 8-bit sequence, and the time starts at bit 13. It uses lastTimestamp2, so it runs
		// independently of nextId.
		long timestamp = timeGen();
		//如果当前时间小于上一次ID生成的时间戳，说明系统时钟回退过这个时候应当抛出异常
		if (timestamp < lastTimestamp2) {
			throw new RuntimeException(
					String.format("Clock moved backwards.  Refusing to generate id for %d milliseconds", lastTimestamp2 - timestamp));
		}
		//如果是同一时间生成的，则进行毫秒内序列
		if (lastTimestamp2 == timestamp) {
			// The 8-bit mask wraps 255 + 1 to 0, so at most 256 ids are issued per millisecond
			// here.
			sequence2 = (sequence2 + 1) & sequenceMask2;
			//毫秒内序列溢出
			if (sequence2 == 0) {
				//阻塞到下一个毫秒,获得新的时间戳
				timestamp = tilNextMillis(lastTimestamp2);
			}
		}
		//时间戳改变，毫秒内序列重置
		else {
			sequence2 = 0L;
		}

		//上次生成ID的时间截
		lastTimestamp2 = timestamp;

		//移位并通过或运算拼到一起组成64位的ID
		return ((timestamp - twepoch) << timestampLeftShift2) | (workerId << workerIdShift2) | sequence2;
	}

	/**
	 * 获得下一个十六进制形式ID (该方法是线程安全的)
	 * @return yyyyyyyyyyyyyyX
	 */
	public String nextMiniHex() {
		// Not synchronized itself; thread safety comes from nextMiniId. Hex digits are
		// upper-cased.
		return Long.toHexString(nextMiniId()).toUpperCase();
	}

	/**
	 * 获得下一个真整型ID (该方法是线程安全的)
	 */
	public synchronized int nextIntId() {
		// lastTimestamp3 holds seconds since the epoch constant, not milliseconds, so both the
		// clock check and the wait compare whole seconds.
		long timestamp = timeGen();
		//如果当前时间小于上一次ID生成的时间戳，说明系统时钟回退过这个时候应当抛出异常
		if ((timestamp - twepoch) / 1000L < lastTimestamp3) {
			throw new RuntimeException(
					String.format("Clock moved backwards.  Refusing to generate id for %d milliseconds", lastTimestamp3 * 1000L + twepoch - timestamp));
		}
		//距开始时间的秒数，与上次相同则等待到下一秒
		int result = (int)((timestamp - twepoch)/1000L);
		// Sleeps 501 ms between checks. For example, a last value of 100 at 100.3 s wakes at 100.8
		// s (still 100) and again at 101.3 s, then returns 101; an interrupt is only logged and
		// the loop continues.
		while (result==lastTimestamp3 )  {
			try {
				Thread.sleep(501);
			} catch (InterruptedException e) {
				log.error(e.toString());
			}
			timestamp = timeGen();
			result = (int)((timestamp - twepoch)/1000L);
		}
		lastTimestamp3 = result;
		return result;
	}
	/**
	 * 阻塞到下一个毫秒，直到获得新的时间戳
	 * @param lastTimestamp 上次生成ID的时间截
	 * @return 当前时间戳
	 */
	protected long tilNextMillis(long lastTimestamp) {
		// Busy-waits on the clock without sleeping until it passes lastTimestamp.
		long timestamp = timeGen();
		while (timestamp <= lastTimestamp) {
			timestamp = timeGen();
		}
		return timestamp;
	}

	/**
	 * 返回以毫秒为单位的当前时间
	 * @return 当前时间(毫秒)
	 */
	protected long timeGen() {
		return System.currentTimeMillis();
	}

	//==============================Test=============================================
	/** 测试 */
	public static void main(String[] args) throws InterruptedException, ParseException {

		// Demo: prints one hex id from nextMiniHex.
		IdWorker idw = new IdWorker(0, 0);
		System.out.println(idw.nextMiniHex());
	}
}
