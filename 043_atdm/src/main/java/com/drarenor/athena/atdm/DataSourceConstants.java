/*
 * Names the category strings for combining data from several sources (union, merge, join and left
 * join), plus a relation-query category.
 */
package com.drarenor.athena.atdm;

/**
 * 工单数据来源相关常量
 */
public class DataSourceConstants {
    /**
     * 混源 - UNION：联集
     */
    public static final String ACTION_CATEGORY_MIX_UNION = "MIX_UNION";
    /**
     * 混源 - MERGE：合并
     */
    public static final String ACTION_CATEGORY_MIX_MERGE = "MIX_MERGE";
    /**
     * 混源 - JOIN：交集
     */
    public static final String ACTION_CATEGORY_MIX_JOIN = "MIX_JOIN";
    // 左连接
    public static final String ACTION_CATEGORY_MIX_LEFT_JOIN = "MIX_LEFT_JOIN";

    /**
     * Its value keeps the MIX_ prefix that the other categories share.
     */
    public static final String ACTION_CATEGORY_RELATION_QUERY = "MIX_RELATION_QUERY";
}
