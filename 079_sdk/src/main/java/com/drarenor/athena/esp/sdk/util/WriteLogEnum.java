/*
 * Defines three write-log constants, each with a string code, and a map for finding a constant by
 * its code.
 */
package com.drarenor.athena.esp.sdk.util;

import java.util.HashMap;
import java.util.Map;

public enum WriteLogEnum {
    /**
     * 塞資料庫
     */
    WRITE_LOG_DB("1"),

    /**
     * 塞MCC
     */
    WRITE_LOG_MCC("2"),

    /**
     * 兩者皆塞
     */
    WRITE_LOG_ALL("0")

    ;

    private String code;


    /**
     * Looking up an unknown code returns null.
     */
    static public final Map<String,WriteLogEnum> WRITE_LOG_MAP = new HashMap<String, WriteLogEnum>();

    static {
        // Runs after every constant exists, so each one is indexed; no two codes are equal, so no
        // entry overwrites another.
        for(WriteLogEnum tEnum : WriteLogEnum.class.getEnumConstants()){
            WRITE_LOG_MAP.put(tEnum.getCode(), tEnum);
        }
    }

    WriteLogEnum(String code){
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
