package com.drarenor.athena.knowledgegraph.utils;

public class VersionUtil {

    /** compares dotted versions part by part as numbers: "1.10" > "1.9"; a missing part counts as 0 */
    public static int compareVersion(String v1, String v2) {
        // A null version has no parts, so it compares equal to "0" or "0.0".
        String[] a = v1 == null ? new String[0] : v1.split("\\.");
        String[] b = v2 == null ? new String[0] : v2.split("\\.");
        // Example: "1.2" against "1.2.0" pads the shorter one with 0 and returns 0. "1.10" against
        // "1.9" returns 1 at the second part, since 10 > 9.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? parse(a[i]) : 0;
            long y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                // Only -1, 0 or 1 is ever returned, never the size of the difference.
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long parse(String s) {
        try {
            // Spaces around a part are trimmed; a part that is not a number, as in "1.a", counts
            // as 0.
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
