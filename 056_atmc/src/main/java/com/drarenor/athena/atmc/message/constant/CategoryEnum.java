/*
 * Eleven message categories, from SHARE_NOTICE to TERMINATE, with no attached values.
 */
package com.drarenor.athena.atmc.message.constant;

/**
 * CategoryEnum
 */
public enum CategoryEnum {
    SHARE_NOTICE,
    NEW,
    PROXY,
    NOTICE,
    EMAIL_SEND_FAILED,
    OTHER,
    EMERGENCY,
    SIGN_NOTICE,
    OVERDUE,
    EXCEPTION,
    TERMINATE;
}
