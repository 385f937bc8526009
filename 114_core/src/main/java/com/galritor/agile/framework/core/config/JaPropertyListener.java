/*
 * Keeps one global list of property listeners and runs them one by one on request; a failing
 * listener is logged and does not stop the others.
 */
package com.galritor.agile.framework.core.config;

import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.meta.function.JaFunctionT;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners run again each time the properties change.
 */
public class JaPropertyListener {

    private JaPropertyListener() {
    }

    /**
     * Copy-on-write, so adding a listener while runCommonListener iterates does not disturb that
     * pass.
     */
    private static final List<JaFunctionT> CommonListenerList = new CopyOnWriteArrayList<>();

    public static void addCommonListener(JaFunctionT listener) {
        CommonListenerList.add(listener);
    }

    /**
     * Registers the listener first, then runs it once straight away so it sees the current
     * properties.
     */
    public static void addAndRunCommonListener(JaFunctionT listener) {
        addCommonListener(listener);
        run(listener);
    }

    /**
     * 属性变更后通知所有监听者
     */
    public static void runCommonListener() {
        CommonListenerList.forEach(JaPropertyListener::run);
    }

    private static void run(JaFunctionT listener) {
        try {
            listener.apply();
        } catch (Throwable e) {
            JaLog.error("property listener error", e);
        }
    }
}
