package com.drarenor.athena.executionengine.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Reads the answers of the platform services: ESP's std_data envelope and the service composer's
 * {"status":200,"response":...} envelope.
 */
public class ServiceResponseUtils {

    private static final String STD_DATA = "std_data";
    private static final String EXECUTION = "execution";
    private static final String PARAMETER = "parameter";
    private static final String ESP_SUCCESS_CODE = "0";

    public static JSONObject getEspRespData(String bodyJsonString) {
        JSONObject body = JSON.parseObject(bodyJsonString);
        // Null or empty text gives null, and so does a body without std_data.
        return body == null ? null : body.getJSONObject(STD_DATA);
    }

    /**
     * ESP reports success as execution.code "0".
     */
    public static boolean getEspRespStatus(JSONObject stdData) {
        if (stdData == null || stdData.getJSONObject(EXECUTION) == null) {
            return false;
        }
        // A numeric code 0 also matches, as getString renders it "0"; a missing code is failure.
        return ESP_SUCCESS_CODE.equals(stdData.getJSONObject(EXECUTION).getString("code"));
    }

    public static Object getEspRespParameter(JSONObject stdData) {
        return stdData == null ? null : stdData.get(PARAMETER);
    }

    /**
     * The response of a status 200 answer; null for any other answer.
     */
    public static JSONObject getServiceComposerResp(String httpContent) {
        JSONObject resp = JSON.parseObject(httpContent);
        // A missing status reads as 0 and fails the check.
        if (resp == null || resp.getIntValue("status") != 200) {
            return null;
        }
        return resp.getJSONObject("response");
    }
}
