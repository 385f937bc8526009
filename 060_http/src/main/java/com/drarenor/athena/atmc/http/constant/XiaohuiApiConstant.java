/*
 * Holds two relative request paths that differ only by the trailing URL segment, and its private
 * constructor blocks instantiation.
 */
package com.drarenor.athena.atmc.http.constant;

public class XiaohuiApiConstant {
    //一次性任务推送hdata
    public static final String PUSH_HDATA = "api/SetPushHData";

    //小惠一次性任务推送hdata接口url
    public static final String PUSH_HDATA_URL = "api/SetPushHDataURL";

    private XiaohuiApiConstant(){}

}
