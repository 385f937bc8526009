/*
 * Holds one non-final static string that stays null until assigned.
 */
package com.drarenor.athena.executionengine.trans.core.constant;

public class ConfigConstant {

    public static String KM_DOMAIN_URL;

}
