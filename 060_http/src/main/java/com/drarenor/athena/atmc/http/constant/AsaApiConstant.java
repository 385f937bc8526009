/*
 * Holds two asa distribute paths; neither carries an /api prefix.
 */
package com.drarenor.athena.atmc.http.constant;

public class AsaApiConstant {

    public static String COLLECT_CAPACITY_CREATE="/asa/atmc/distribute";

    public static String ASA_ATMC_DISTRIBUTE="/asa/atmc/project/distribute";
}
