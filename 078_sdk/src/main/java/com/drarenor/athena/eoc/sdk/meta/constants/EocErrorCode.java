/*
 * Lists EOC error code strings; interface fields are implicitly public static final constants.
 */
package com.drarenor.athena.eoc.sdk.meta.constants;

public interface EocErrorCode {
    String P_EOC_500_5000 = "P.EOC.500.5000";
    String P_EOC_500_5001 = "P.EOC.500.5001";
    String P_EOC_500_5002 = "P.EOC.500.5002";
    String P_EOC_500_5003 = "P.EOC.500.5003";
    String P_EOC_500_5004 = "P.EOC.500.5004";

}
