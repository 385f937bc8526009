// A stand-in for the platform's DAP framework: the logback appender that ships log events to LMC; this stand-in writes them to standard output
// unless IsStop is set.
package com.drarenor.dap.middleware.lmc.appender;

import ch.qos.logback.core.UnsynchronizedAppenderBase;

public class DwLogbackAppender<E> extends UnsynchronizedAppenderBase<E> {

    public static volatile boolean IsStop = false;

    @Override
    public void append(E eventObject) {
        if (!IsStop) {
            System.out.println("[LMC] " + eventObject);
        }
    }
}
