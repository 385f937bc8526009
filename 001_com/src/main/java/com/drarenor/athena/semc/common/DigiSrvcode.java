package com.drarenor.athena.semc.common;

/**
 * Result codes of the EAI services.
 */
public enum DigiSrvcode {
    /**
     * Codes are strings, so compare a result with equals on getCode.
     */
    SUCCESS("0"),
    FAILURE("-1");

    private final String code;

    DigiSrvcode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
