/*
 * Prefixes the printed stack frames of logged exceptions with the value from JaMDC.get().
 * appendTraceId swaps each frame of the event's throwable proxy for this subclass, whose
 * getSTEAsString adds the prefix. This only happens while the flag read from configuration is
 * true.
 */
package com.galritor.agile.framework.core.dapper.log.logback;

import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.classic.spi.StackTraceElementProxy;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.config.JaPropertyListener;
import com.galritor.agile.framework.core.dapper.log.JaMDC;

public class JaStackTraceElementProxy extends StackTraceElementProxy {

    public JaStackTraceElementProxy(StackTraceElement ste) {
        super(ste);
    }

    @Override
    public String getSTEAsString() {
        String steAsString = super.getSTEAsString();
        // For example, an MDC value "abc" turns frame text "at a.B.c(B.java:5)" into "abc E at
        // a.B.c(B.java:5)".
        return JaMDC.get()+" E "+steAsString;
    }

    private static boolean flagThrowableProxy;

    static {
        // The lambda reads the property again, defaulting to false, each time the listener runs.
        JaPropertyListener.addAndRunCommonListener(() -> flagThrowableProxy = JaProperty.getBoolean("ja.log.flag.flagThrowableProxy", false));
    }

    public static void appendTraceId(LoggingEvent loggingEvent) {
        //用于请求接口的traceID
        if (flagThrowableProxy){
            //痛举异常才追加，否则直接返回即可。
            IThrowableProxy throwableProxy = loggingEvent.getThrowableProxy();
            if (null != throwableProxy) {
                StackTraceElementProxy[] stackTraceElementProxyArray = throwableProxy.getStackTraceElementProxyArray();
                // The array is changed in place, and only the top-level throwable's frames are
                // covered, not its causes. Each proxy is rebuilt from the raw StackTraceElement,
                // so calling this twice does not add the prefix twice.
                for (int i = 0; i < stackTraceElementProxyArray.length; i++) {
                    stackTraceElementProxyArray[i] = new JaStackTraceElementProxy(stackTraceElementProxyArray[i].getStackTraceElement());
                }
            }
        }
    }

}
