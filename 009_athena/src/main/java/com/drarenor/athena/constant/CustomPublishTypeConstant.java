/*
 * Names the kinds of custom publish. Most values match CompileDetailTypeConstant's text, and OTHER
 * covers any remaining kind.
 */
package com.drarenor.athena.constant;

public class CustomPublishTypeConstant {

    public static final String MONITOR = "monitorRule";
    public static final String AD_TEMPLATE = "adTemplate";
    public static final String PROJECT = "project";
    public static final String TASK = "task";
    public static final String DATA_DESCRIPTION = "dataDescription";
    public static final String ACTION = "action";
    public static final String DATA_ENTRY = "DataEntry";
    /**
     * The field is REPORT, but its value is "Statement", the same as
     * CompileDetailTypeConstant.STATEMENT.
     */
    public static final String REPORT = "Statement";
    public static final String MECHANISM = "mechanism";
    public static final String OTHER = "other";
}
