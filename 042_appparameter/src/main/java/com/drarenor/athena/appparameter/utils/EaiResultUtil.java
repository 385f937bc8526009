/*
 * Builds the DWEAIResult objects both service operations return. Success uses code 0 with
 * description ok and the given data; failure uses code -1 with the error message as description
 * and an empty map. Both pass the same SQL code 0. The public key constants name the fields of the
 * read result.
 */
package com.drarenor.athena.appparameter.utils;

import com.drarenor.app.service.DWEAIResult;

import java.util.Collections;
import java.util.Map;

/**
 * EAI执行返回讯息工具类
 */
public class EaiResultUtil {

    private static final String SUCCESS_CODE = "0";
    private static final String FAILURE_CODE = "-1";
    private static final String SQL_CODE = "0";
    private static final String DESC_OK = "ok";

    public static final String PARAM_LIST_KEY = "param_list";
    public static final String PARAM_UPDATE_USER_KEY = "update_user_id";
    public static final String PARAM_UPDATE_TIME_KEY = "update_time";

    public static DWEAIResult getSuccessResult(Map<String, Object> resultData) {
        return new DWEAIResult(SUCCESS_CODE, SQL_CODE, DESC_OK, resultData);
    }

    public static DWEAIResult getFailureResult(String errorMsg) {
        return new DWEAIResult(FAILURE_CODE, SQL_CODE, errorMsg, Collections.emptyMap());
    }
}
