/*
 * Holds status words, a Redis key prefix and the order values for application deletion.
 */
package com.drarenor.athena.constant;

public interface DeleteApplicationConstant {

    /** 成功 */
    String SUCCESS = "success";
    /** 失败 */
    String FAIL = "fail";
    /** 开始 */
    String START = "start";
    /** 结束 */
    String FINISH = "finish";

    String START_CHE = "开始";
    String END_CHE = "结束";

    /**
     * The prefix already ends with a colon, so an id is appended directly without COLON.
     */
    String DELETE_APP_PROCESS_KEY = "ATHENA_DEPLOYER_DELETE_PROCESS:";

    /** redis中过期时间 */
    long EXPIRE_TIME = 3600L;

    /** 删除中 */
    String DELETE_ING = "deleting";
    /**
     * Order 3 is deleting, and DELETE_FAILED_ORDER is 4, one step later.
     */
    int DELETE_ING_ORDER = 3;

    /** 删除失败 */
    String DELETE_FAILED = "deleteFailed";
    int DELETE_FAILED_ORDER = 4;

    String COLON = ":";
}
