/*
 * Holds the activity category codes as strings; STOCK_CHANGE is in mixed case, so any match
 * against it must use that exact case.
 */
package com.drarenor.athena.knowledgegraph.task.model;

public class ActivityCategoryConst {
    public static String NONE = "NONE";
    public static String APPROVAL = "APPROVAL";
    public static String SOLVE = "SOLVE";
    public static String STOCK_CHANGE = "StockChange";
    public static String CHECK = "CHECK";
}
