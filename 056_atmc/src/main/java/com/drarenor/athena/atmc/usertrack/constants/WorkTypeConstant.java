/*
 * Holds string constants naming the work type a user-track event concerns; the class cannot be
 * instantiated.
 */
package com.drarenor.athena.atmc.usertrack.constants;

public class WorkTypeConstant {

    public static final String TASK = "task";
    public static final String PROJECT = "project";
    public static final String REPORT = "report";
    public static final String BASE_DATA = "base-data";

    private WorkTypeConstant(){

    }
}
