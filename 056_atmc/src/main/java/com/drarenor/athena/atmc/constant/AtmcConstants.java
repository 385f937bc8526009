package com.drarenor.athena.atmc.constant;

/**
 * Holds shared constants: action codes for retrieve and withdraw, task-type values, DMC user name
 * and password values, file import limits, and message exchange and queue names. Note that TASK
 * holds "activity" and PROJECT holds "task", so compare by value, not by name.
 */
public final class AtmcConstants {

    /**
	 * 回收动作
	 */
	public static final String UIBOT_RETRIEVE = "uibot_retrive";

	/**
	 * 回收动作（业务大类 - 任务组）
	 */
	public static final String UIBOT_TASK_WITHDRAW = "uibot_task_withdraw";

	/**
	 * 回收动作（-- 活动）
	 */
	public static final String UIBOT_TASK_WITHDRAW_CROSS_BK = "uibot_task_withdraw_cross_bk";

	/**
	 * 任务型task
	 */
	public static final String TASK = "activity";

	/**
	 * 项目型task
	 */
	public static final String PROJECT = "task";



	public static final String AUXILIARY_BPM_KEY = "atmcCustomKey";

    /**
     * 任务追回(业务大类 - 任务组(需要返回活动任务所有者))
     */
    public static final String TASK_RETURN = "task-return";

	public static final String DMC_USER_NAME = "entrance";

	public static final String DMC_PWD = "<DMC_PASSWORD>";

	public static final String INTELLIGENTENTRY_APP_ID = "intelligententry";

	public static final String DEFAULT_FILE_NAME = "attachment";

	/**
	 * These limits are boxed Integers, so compare them with equals or unbox them before using ==.
	 */
	public static final Integer FILE_NUM_LIMIT = 5;

	/**
	 * 导入用户文件最大数据行数
	 */
	public static final Integer FILE_DATA_NUM_LIMIT = 2000;
	/**
	 * 导入用户文件最大数据列数
	 */
	public static final Integer FILE_COLUMN_NUM_LIMIT = 60;

	/**
	 * The queue name is the exchange name followed by the ".sign.notice" suffix.
	 */
	public static final String ATMC_MQ_EXCHANGE_NAME="athena.atmc.message";
	public static final String ATMC_MQ_QUENE_NAME="athena.atmc.message.sign.notice";
}
