/*
 * Compares dotted version strings segment by segment as integers.
 */
package com.drarenor.athena.athena_deployer_service.util;

/**
 * 点分版本号比较，如 1.10 大于 1.9
 */
public class VersionCompareUtils {

    /**
     * @return 负数：v1 小于 v2；0：相等；正数：v1 大于 v2
     */
    public static int compareVersion(String v1, String v2) {
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            // Missing segments count as 0, so 1.0 equals 1. For 1.10 against 1.9, the first
            // segment ties and 10 > 9 gives a positive result. A non-numeric segment throws
            // NumberFormatException.
            int n1 = i < parts1.length ? Integer.parseInt(parts1[i].trim()) : 0;
            int n2 = i < parts2.length ? Integer.parseInt(parts2[i].trim()) : 0;
            if (n1 != n2) {
                return Integer.compare(n1, n2);
            }
        }
        return 0;
    }
}
