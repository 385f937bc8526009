/*
 * String keys and method names for calls to the Schema service, plus codes that classify metrics.
 */
package com.drarenor.athena.adt.agileReport.constant;

/**
 * @description Schema服务接口常量池
 */
public class SchemaConstants {
    public final static String SCENES = "scenes";
    public final static String TARGETS = "targets";
    public final static String COMBINATION_QUESTION = "combinationQuestion";
    public final static String QUESTION_UNDERSTAND = "questionUnderstand";
    public static final String METHOD_DATA_FLOW = "dataflow";
    public static final String DESIGNER = "designer";

    public static final String METHOD_METRIC = "metric";

    public static final String METHOD_DATASET = "dataset";

    //指标分类
    public static final String METRIC_SQL = "0";
    public static final String SCHEMA_REPLY = "1";

    public static final String METRIC_APP = "2" ;
    public static final String METRIC_TARGET = "3" ;

    public static final String PRODUCT_LINE_INFO  = "productLineInfo";
}
