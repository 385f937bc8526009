/*
 * Converts between HTTP method display names and codes for POST, GET, PUT and DELETE; each code is
 * defined as its name, so both lookups return the input whenever it is recognized, and
 * REQUEST_METHOD_ARRAY lists the accepted names in that order.
 */
package com.drarenor.athena.apimgmt.constants;

import lombok.extern.slf4j.Slf4j;

/**
 * HTTP 請求方法相關常數
 *
 */
@Slf4j
public class RequestMethodConstants {

    public static final String EMPTY = "";
    public static final String POST_NAME = "POST";
    public static final String GET_NAME = "GET";
    public static final String PUT_NAME = "PUT";
    public static final String DELETE_NAME = "DELETE";

    /**
     * Codes alias the names, so changing a name constant also changes its code.
     */
    public static final String POST_CODE = POST_NAME;
    public static final String GET_CODE = GET_NAME;
    public static final String PUT_CODE = PUT_NAME;
    public static final String DELETE_CODE = DELETE_NAME;

    public static final String[] REQUEST_METHOD_ARRAY = {POST_NAME, GET_NAME, PUT_NAME, DELETE_NAME};

    /**
     * Case-sensitive: "get" is not matched, so it logs an error and yields POST; a null name
     * throws NullPointerException when the switch evaluates it.
     */
    public static String getCodeByName(String pName) {
        String tReturn;
        switch (pName) {
            case POST_NAME:
                tReturn = POST_CODE;
                break;
            case GET_NAME:
                tReturn = GET_CODE;
                break;
            case PUT_NAME:
                tReturn = PUT_CODE;
                break;
            case DELETE_NAME:
                tReturn = DELETE_CODE;
                break;
            default:
                tReturn = POST_CODE;
                log.error("Invalid Request Method Name: " + pName);
                break;
        }
        return tReturn;
    }

    /**
     * Unrecognized or null codes log an error and yield an empty string instead of a default
     * method.
     */
    public static String getNameByCode(String pCode) {
        String tReturn;
        if (POST_CODE.equals(pCode)) {
            tReturn = POST_NAME;
        } else if (GET_CODE.equals(pCode)) {
            tReturn = GET_NAME;
        } else if (PUT_CODE.equals(pCode)) {
            tReturn = PUT_NAME;
        } else if (DELETE_CODE.equals(pCode)) {
            tReturn = DELETE_NAME;
        } else {
            tReturn = EMPTY;
            log.error("Invalid Request Method Code: " + pCode);
        }
        return tReturn;
    }
}
