package com.drarenor.athena.bpm.common.util;

import com.drarenor.athena.bpm.common.serializer.date.DateFormatStyle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @fileName LoggerUtils.java
 * @description log trace
 */
public class LoggerUtils {

	/** The Constant log. */
	private static final Log log = LogFactory.getLog(LoggerUtils.class);

	/** common methods */
	/**
	 * debugTrace
	 *
	 * classNameSimple » （其实最好传入调用类的简单类名作为className ex: 当前方法在服务类Test内 传入Test.class.getSimpleName()）
	 * context  as [OO] context
	 * @param className
	 * @param context
	 */
	public static void debugTrace(String className, String context) {
		// The level check skips building the concatenated message when debug is off.
		if (log.isDebugEnabled()) {
			log.debug("["+className+"]" + context);
		}
	}

	/** info level methods */
	/**
	 * infoTrace
	 * @param className
	 * @param context
	 */
	public static void infoTrace(String className, String context) {
		if (log.isInfoEnabled()) {
			log.info("["+className+"]" + context);
		}
	}

    public static void infoTrace(Class<?> clazz, String context) {
        infoTrace(clazz.getName(), context);
    }

	/** error level methods */
	/**
	 * errorTrace
	 * @param className
	 * @param context
	 */
	public static void errorTrace(String className, String context) {
		if (log.isErrorEnabled()) {
			log.error("["+className+"]" + context);
		}
	}

    public static void errorTrace(Class<?> clazz, String context) {
        errorTrace(clazz.getName(), context);
    }


	/**
	 * print methods
	 */
	public static void printTrace(String className, String context) {
		// Ignores className and writes to standard out, not the log, stamped with the millisecond
		// timestamp.
		System.out.println(DateUtils.currentTimeString(DateFormatStyle.BAR_END_MS.getValue()) + ":" + context);
	}

    public static void printTrace(Class<?> clazz, String context) {
        printTrace(clazz.getName(), context);
    }
}
