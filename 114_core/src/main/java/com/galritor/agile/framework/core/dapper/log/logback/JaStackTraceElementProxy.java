/*
 * Prefixes stack-trace lines with the trace id. When ja.log.flag.flagThrowableProxy is on,
 * appendTraceId(LoggingEvent) replaces each element of the event's top-level throwable proxy array
 * with this subclass, whose getSTEAsString puts JaMDC.get() and " E " in front of the line.
 */
package com.galritor.agile.framework.core.dapper.log.logback;

import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.classic.spi.StackTraceElementProxy;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.config.JaPropertyListener;
import com.galritor.agile.framework.core.dapper.log.JaMDC;

/**
 * 在异常栈前面增加TraceId
 * 默认关闭
 */
public class JaStackTraceElementProxy extends StackTraceElementProxy {

    private static boolean flagThrowableProxy;

    static {
        JaPropertyListener.addAndRunCommonListener(() -> flagThrowableProxy = JaProperty.getBoolean("ja.log.flag.flagThrowableProxy", false));
    }

    public JaStackTraceElementProxy(StackTraceElement ste) {
        super(ste);
    }


    @Override
    public String getSTEAsString() {
        String steAsString = super.getSTEAsString();
        return JaMDC.get() + " E " + steAsString;
    }


    public static void appendTraceId(LoggingEvent loggingEvent) {
        // Only the outer throwable's array is replaced, and causes keep Logback's elements; the
        // trace id is read when each line is rendered, on the rendering thread.
        if (flagThrowableProxy) {
            IThrowableProxy throwableProxy = loggingEvent.getThrowableProxy();
            if (null != throwableProxy) {
                StackTraceElementProxy[] stackTraceElementProxyArray = throwableProxy.getStackTraceElementProxyArray();
                for (int i = 0; i < stackTraceElementProxyArray.length; i++) {
                    stackTraceElementProxyArray[i] = new JaStackTraceElementProxy(stackTraceElementProxyArray[i].getStackTraceElement());
                }
            }
        }
    }


    /**
     * Not gated by the flag; appends nothing when the thread has no trace id.
     */
    public static void appendTraceId(StringBuilder buf) {
        if (null != JaMDC.get()) buf.append(JaMDC.get()).append(" E ");
    }
}
