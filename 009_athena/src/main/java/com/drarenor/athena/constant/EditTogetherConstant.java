/*
 * Holds Redis key prefixes, message keys and timing values for collaborative editing.
 */
package com.drarenor.athena.constant;

/**
 * 协同编辑常量
 */
public class EditTogetherConstant {
    /**
     * redis store prefix
     */
    public static final String REDIS_PREFIX_DESIGNER = "athenaDesigner:";

    /**
     * Works out to "athenaDesigner:resourceId:", ready for a resource id to be appended.
     */
    public static final String REDIS_PREFIX_RESOURCE_ID = REDIS_PREFIX_DESIGNER + "resourceId:";

    /**
     * message key and value constant
     */
    public static final String OPERATION="operation";
    /**
     * Values of the operation key: lock, unlock or error.
     */
    public static final String RESOURCE_ID="resourceId";
    public static final String LOCK="lock";
    public static final String UNLOCK="unlock";
    public static final String ERROR="error";

    /**
     * Keys of the fields stored for each editing session.
     */
    public static final String SESSION_ID="sessionId";
    public static final String UID="uId";
    public static final String UNAME="uName";
    public static final String SERVER_ID="serverId";
    public static final String ACCESS_TIME="accessTime";
    public static final String HB_TIME = "heartBeatTime";

    // 记录给当前server链接的用户列表
    public static final String REDIS_PREFIX_DESIGNER_SERVER_LIST = REDIS_PREFIX_DESIGNER + "serverList:";
    /**
     * front-end message key and value constant
     */
    public static final String FRONT_MESSAGE_TYPE_HB="hb";
    /**
     * The two front-end message types: heartbeat and edit.
     */
    public static final String FRONT_MESSAGE_TYPE_EDIT="edit";

    /**
     * Resource keys share one expiry value.
     */
    public static final long RESOURCE_EXPIRE_TIME=3600L; //redis中过期时间



}
