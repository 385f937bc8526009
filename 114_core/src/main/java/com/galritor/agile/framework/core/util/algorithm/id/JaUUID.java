package com.galritor.agile.framework.core.util.algorithm.id;

import java.util.UUID;

public class JaUUID {

    private JaUUID() {
    }

    /**
     * A random UUID folded to 63 bits and written as 19 decimal digits.
     */
    public static String UUID19() {
        UUID uuid = UUID.randomUUID();
        long bits = (uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits()) & Long.MAX_VALUE;
        // The mask clears the sign bit, so the value is never negative. It is zero-padded to 19
        // digits, the width of Long.MAX_VALUE.
        return String.format("%019d", bits);
    }
}
