/*
 * Holds two type codes as Strings, so comparisons must use text equality, not numbers.
 */
package com.drarenor.athena.atmc.http.constant;

/**
 * 对应ptm或者task
 * 0是project
 * 1是ptask
 */
public class TaskBacklogConstant {

    public static final String PROJECT_TYPE = "0";

    public static final String PTASK_TYPE = "1";

}
