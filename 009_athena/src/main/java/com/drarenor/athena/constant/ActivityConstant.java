/*
 * Holds names and paths for activity data. The middle-state Mongo path format takes five %s
 * values, and the last two are joined by a hyphen in the file name.
 */
package com.drarenor.athena.constant;

public class ActivityConstant {

    //中间态文件路径
    public static final String MIDDLE_MONGO_DATA_PATH_FORMAT="./src/main/resources/middle/mongo/%s/%s/%s/%s-%s.json";

    public static final String ACTIVITY_TYPE_DATA_PATH = "activityType.json";
    public static final String PRESET_DATA_KEY_ACTIVITY_TYPE = "activityType";

    /**
     * The spelling "DUCUMENT" is part of the field name and must be kept where it is referenced.
     */
    public static final String DUCUMENT_NAME_ACTIVITY="activity";
    public static final String DUCUMENT_NAME_FLOW_GRAPH="flowGraph";

    /*
     * 系统租户ID
     */
    public static final String DEFAULT_TENANT_ID = "SYSTEM";
}
