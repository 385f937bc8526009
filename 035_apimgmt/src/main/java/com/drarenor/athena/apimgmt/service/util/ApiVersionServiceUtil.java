package com.drarenor.athena.apimgmt.service.util;

/**
 * API versions "branch.minor": branch n starts at "n.0", e.g. 2.3 follows 2.2 on branch 2.0.
 */
public class ApiVersionServiceUtil {

    public static String getBranchFromVersion(String pVersion) {
        return major(pVersion) + ".0";
    }

    public static String getPreviousVersion(String pVersion) {
        // 2.3 gives 2.2; for 2.0 the result is "2.-1".
        return major(pVersion) + "." + (minor(pVersion) - 1);
    }

    public static String getNextVersion(String pVersion) {
        return major(pVersion) + "." + (minor(pVersion) + 1);
    }

    /**
     * The first version of the branch before, e.g. 2.0 for 3.0.
     */
    public static String getPrevBranchByVersion(String pVersion) {
        // 3.0 gives 2.0, and 1.0 gives 0.0.
        return (major(pVersion) - 1) + ".0";
    }

    private static int major(String pVersion) {
        // Surrounding spaces are dropped; a part that is not a number throws
        // NumberFormatException.
        return Integer.parseInt(pVersion.trim().split("\\.")[0]);
    }

    private static int minor(String pVersion) {
        String[] tParts = pVersion.trim().split("\\.");
        // A version without a dot, e.g. "3", counts as minor 0.
        return tParts.length > 1 ? Integer.parseInt(tParts[1]) : 0;
    }
}
