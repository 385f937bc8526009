/*
 * String constants naming two item services and a business project pattern.
 */
package com.drarenor.athena.atmc.core.meta.enums.km;

public class TmConstantEnum {
    public static final String CHECK_ITEM_SERVICE_NAME = "checkItemService";
    public static final String COUNT_ITEM_SERVICE_NAME = "countItemService";
    public static final String TM_PROJECT_PATTERN_BUSINESS = "BUSINESS";
}
