/*
 * Collects the abt service's v1 request paths as string constants; the private constructor stops
 * the holder from being instantiated.
 */
package com.drarenor.athena.atmc.http.constant;

public class AbtApiConstant {

    private AbtApiConstant(){}

    public static final String REFRESH_CARD_MESSAGE_JOB_CREATE_IF_ABSENT =
            "/api/abt/v1/refresh/card/message/job/createIfAbsent";
    public static final String NOTICE_REPAIR_APC_DATA =
            "/api/abt/v1/notice/repairData";
    public static final String HISTORY_START_DOWNLOAD =
            "/api/abt/v1/baseDataEntry/historyStartDownload";
}
