/*
 * Converts between protocol display names and codes for HTTP and HTTPS; because names and codes
 * are the same strings, both lookups map each recognized value to itself.
 */
package com.drarenor.athena.apimgmt.constants;

import lombok.extern.slf4j.Slf4j;

/**
 * 通訊協定相關常數
 *
 */
@Slf4j
public class ProtocolConstants {

    public static final String EMPTY = "";
    public static final String HTTP_NAME = "HTTP";
    public static final String HTTPS_NAME = "HTTPS";

    public static final String HTTP_CODE = "HTTP";
    public static final String HTTPS_CODE = "HTTPS";

    public static final String[] PROTOCOL_ARRAY = {HTTP_NAME, HTTPS_NAME};

    /**
     * Matching is case-sensitive, so "https" is unknown, logs an error and becomes HTTP; a null
     * name throws NullPointerException from the switch.
     */
    public static String getCodeByName(String pName) {
        String tReturn;
        switch (pName) {
            case HTTP_NAME:
                tReturn = HTTP_CODE;
                break;
            case HTTPS_NAME:
                tReturn = HTTPS_CODE;
                break;
            default:
                tReturn = HTTP_NAME;
                log.error("Invalid Protocol Name: " + pName);
                break;
        }
        return tReturn;
    }

    /**
     * An unknown or null code logs an error and returns an empty string.
     */
    public static String getNameByCode(String pCode) {
        String tReturn;
        if (HTTP_CODE.equals(pCode)) {
            tReturn = HTTP_NAME;
        } else if (HTTPS_CODE.equals(pCode)) {
            tReturn = HTTPS_NAME;
        } else {
            tReturn = EMPTY;
            log.error("Invalid Protocol Code: " + pCode);
        }
        return tReturn;
    }
}
