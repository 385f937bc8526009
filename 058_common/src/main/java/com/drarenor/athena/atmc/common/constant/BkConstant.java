package com.drarenor.athena.atmc.common.constant;

/**
 * Field names and values for bk storage and search. Mixed casing, such as CREATE_DATE versus
 * modifyDate, must match the stored keys exactly.
 */
public class BkConstant {

    /**
     * 简单知识
     */
    public static final String BK_SIMPLE = "simple";

    /**
     * 复杂知识
     */
    public static final String BK_COMPLEX = "complex";

    /**
     * action params
     */
    public static final String ACTION_PARAMS = "actionParams";

    /**
     * card id
     */
    public static final String CARD_ID = "cardId";

    /**
     * page code
     */
    public static final String PAGE_CODE = "pageCode";

    /**
     * bk content field
     */
    public static final String BK_CONTENT = "bkContent";

    /**
     * tenant id
     */
    public static final String TENANT_ID = "tenantId";

    /**
     * create date
     */
    public static final String CREATE_DATE = "CREATE_DATE";

    /**
     * last modified date
     */
    public static final String MODIFY_DATE = "modifyDate";


    /**
     * 系统字段，喵运营端代办的来源
     */
    public static final String SOURCE = "source";

    /**
     * 运营端的类型
     */
    public static final String WORKITEM = "workitem";

    /**
     * 消息类别 activity and task
     */
    public static final String TYPE = "type";

    /**
     * ACTIVITY has the same value as WORKITEM, so the two cannot be told apart by value.
     */
    public static final String ACTIVITY = "workitem";

    /**
     * Message type for a task, stored under the TYPE field.
     */
    public static final String TASK = "task";

    /**
     * userId saved in es
     */
    public static final String USER_ID = "userId";

    /**
     * entity name in metadata
     */
    public static final String ENTITY_NAME = "entityName";

    /**
     * search content
     */
    public static final String SEARCH_CONTENT = "searchContent";

    /**
     * es search index prefix
     */
    public static final String SEARCH_INDEX_PREFIX = "bkSearch.index";

    /**
     * es search prefix
     */
    public static final String SEARCH_PREFIX = "bkSearch";

    /**
     * asc direction
     */
    public static final int ASC = 1;

    /**
     * 索引的状态
     */
    public static final String BK_INDEX_STATE = "indexState";

    /**
     * 索引的状态，1为索引创建
     */
    public static final int INDEX_STATE_CREATE = 1;

    /**
     * 操作方式
     */
    public static final String OPRATION_BY_PROGRAM = "1";
    /**
     * OPRATION_BY_PROGRAM and OPRATION_BY_HAND are kept as the strings "1" and "2", not as ints.
     */
    public static final String OPRATION_BY_HAND = "2";
}
