/*
 * Shared string literals for a comma, a colon followed by one space, and a carriage return.
 */
package com.drarenor.athena.apimgmt.constants;

public class ApimgmtSymbolConstant {
    /**
     * 逗号
     */
    public static final String COMMA = ",";

    /**
     * 冒号加空格
     */
    public static final String COLON_STRING = ": ";

    /**
     * 回车符
     */
    public static final String CARRIGE_RETURN_STRING = "\r";
}
