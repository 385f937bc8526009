/*
 * Holds the CASE name and the string suffixes for its input, when and output parts.
 */
package com.drarenor.athena.knowledgegraph.task.constant;

public class SwitchConst {
    public static String CASE_NAME = "CASE";
    public static String CASE_INPUT_SUFFIX ="_case_input";
    public static String CASE_WHEN_SUFFIX ="_case_when";
    public static String CASE_OUTPUT_SUFFIX ="_case_output";

}
