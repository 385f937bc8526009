/*
 * Holds a per-thread Boolean that is set to true only for app codes in a fixed list. It is never
 * set to false, so reads give true or null.
 */
package com.drarenor.athena.knowledgegraph.support;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SignOffAppHolder {

    private static final ThreadLocal<Boolean> signOffAppFlag = new ThreadLocal<>();

    private static final List<String> signOffAppCodes = Arrays.asList("EAS", "DDSM");

    public static void setSignOffAppFlag(String appCode) {
        if (StringUtils.isNotEmpty(appCode) && signOffAppCodes.contains(appCode)) {
            signOffAppFlag.set(true);
        }
    }

    public static Boolean getSignOffAppFlag() {
        return signOffAppFlag.get();
    }

    /**
     * Clears this thread's value; without this, a pooled thread keeps the flag for its next task.
     */
    public static void removeSignOffAppFlag() {
        signOffAppFlag.remove();
    }

}
