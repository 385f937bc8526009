/*
 * Names six region codes as lowercase snake_case strings, for the same six regions that the BMD
 * and DCP key sets in BusinessConstant cover.
 */
package com.drarenor.athena.smartdata.sdk.constant;

public final class RegionConstant {

    public static final String CN_PROD = "cn_prod";
    public static final String CN_TEST = "cn_test";
    public static final String TW_PROD = "tw_prod";
    public static final String TW_TEST = "tw_test";
    public static final String PAAS = "paas";
    public static final String HUZHOU_TEST = "huzhou_test";
}
