/*
 * Holds shared string constants; the fields are public static final, so callers read them without
 * creating an instance.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

public class TmConstant {
	public static final String CHECK_ITEM_SERVICE_NAME = "checkItemService";
	public static final String COUNT_ITEM_SERVICE_NAME = "countItemService";
	public static final String TM_PROJECT_PATTERN_BUSINESS = "BUSINESS";
}
