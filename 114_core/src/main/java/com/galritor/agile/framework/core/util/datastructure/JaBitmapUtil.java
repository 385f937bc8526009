/*
 * Tests flags packed into a long.
 */
package com.galritor.agile.framework.core.util.datastructure;

public class JaBitmapUtil {

    private JaBitmapUtil() {
    }

    /**
     * True when any bit of the mask is set. A mask of several bits matches if only one of them is
     * set.
     */
    public static boolean contains(long bitmap, long bit) {
        return (bitmap & bit) != 0;
    }
}
