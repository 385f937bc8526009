/*
 * Holds the action category codes as public string constants, each a fixed text beginning with
 * MIX_, with no behavior.
 */
package com.drarenor.athena.atdm.datasource.datasource;

public class DataSourceConstants {

    public static final String ACTION_CATEGORY_MIX_JOIN = "MIX_JOIN";
    public static final String ACTION_CATEGORY_MIX_UNION = "MIX_UNION";
    public static final String ACTION_CATEGORY_MIX_LEFT_JOIN = "MIX_LEFT_JOIN";
    public static final String ACTION_CATEGORY_MIX_MERGE = "MIX_MERGE";
    public static final String ACTION_CATEGORY_RELATION_QUERY = "MIX_RELATION_QUERY";
}
