/*
 * Holds the string codes for the indicator node types (topic, application, paradigm, mechanism,
 * business and user journey) as shared constants with no state.
 */
package com.drarenor.athena.knowledgegraph.domain.targets;

public class TargetTypeConst {

    // 門類
    public static final String TOPIC = "topic";

    // 應用節點
    public static final String APPLICATION = "application";

    // 範式節點
    public static final String PARADIGM = "paradigm";

    // 機制節點
    public static final String MECHANISM = "mechanism";

    // 業務
    public static final String BUSINESS = "business";

    // 用戶旅程
    public static final String USER_TRACK = "usertrack";

}
