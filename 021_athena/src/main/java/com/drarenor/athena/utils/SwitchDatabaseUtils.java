/*
 * Runs a supplier with the thread's individualCase flag set to false or true, then puts back
 * whatever the flag was before.
 */
package com.drarenor.athena.utils;

import java.util.function.Supplier;

/**
 * 在标准库或单独场景库中执行，执行后恢复当前线程原来的场景
 */
public class SwitchDatabaseUtils {

    public static <T> T switchStandardDatabase(Supplier<T> supplier) {
        return switchDatabase(false, supplier);
    }

    public static <T> T switchIndividualDatabase(Supplier<T> supplier) {
        return switchDatabase(true, supplier);
    }

    private static <T> T switchDatabase(Boolean individualCase, Supplier<T> supplier) {
        // The earlier value is saved first. null means no flag was set, so afterwards the flag is
        // removed rather than stored; for example, origin null, run with true, then removed.
        Boolean origin = CurThreadInfoUtils.getIndividualCase();
        CurThreadInfoUtils.setIndividualCase(individualCase);
        try {
            return supplier.get();
        } finally {
            if (origin == null) {
                CurThreadInfoUtils.removeIndividualCase();
            } else {
                CurThreadInfoUtils.setIndividualCase(origin);
            }
        }
    }
}
