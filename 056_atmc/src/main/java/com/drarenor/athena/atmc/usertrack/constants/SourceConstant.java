/*
 * Holds string constants naming the source of a user-track event, in a class that cannot be
 * instantiated.
 */
package com.drarenor.athena.atmc.usertrack.constants;

public class SourceConstant {

    public static final String PERFORMANCE_ANALYSIS = "performance_analysis";
    public static final String FUNCTION_ANALYSIS = "function_analysis";
    public static final String USERTRACK_ANALYZER = "userTrack_analyzer";

    private SourceConstant(){

    }
}
