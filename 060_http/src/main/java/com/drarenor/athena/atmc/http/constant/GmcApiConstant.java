/*
 * Holds the gmc goods-mappings path; the caller fills in its {code} query variable.
 */
package com.drarenor.athena.atmc.http.constant;

public class GmcApiConstant {

    private GmcApiConstant(){}

    public static final String GMC_GOODS_MAPPINGS =
            "/api/gmc/v2/goods/mappings?code={code}";
}
