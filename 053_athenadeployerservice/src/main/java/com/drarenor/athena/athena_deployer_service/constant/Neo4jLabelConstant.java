/*
 * Names the Neo4j node labels as capitalized strings; label matching in Neo4j is case sensitive,
 * so the case must be kept.
 */
package com.drarenor.athena.athena_deployer_service.constant;

/**
 * Neo4j 标签常量
 */
public class Neo4jLabelConstant {
    public final static String MONITOR_RULE = "MonitorRule";
    public final static String ACTION = "Action";
    public final static String TAG = "Tag";
    public final static String RELATED_OBJECT = "RelatedObject";
    public final static String LANGUAGE = "Language";
    public final static String ACTIVITY = "Activity";
}
