package com.drarenor.athena.knowledgegraph.set;

/**
 * The ATMC email event (template preview) of a notice timing, per language.
 */
public enum EmailEventIdEnum {

    /**
     * Has no constants; the enum only carries the static id builder.
     */
    ;

    public static String getEmailEventId(String timingCode, String locale) {
        // Example: "T1" and "en_US" give "T1_en_US"; a null part becomes "null".
        return timingCode + "_" + locale;
    }
}
