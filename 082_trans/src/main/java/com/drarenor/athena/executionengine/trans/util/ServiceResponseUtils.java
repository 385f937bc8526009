/*
 * Parses a JSON reply with fastjson and hands back its response member only when status is 200.
 */
package com.drarenor.athena.executionengine.trans.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class ServiceResponseUtils {

    /**
     * Unwraps a ThemeMap answer {"status":200,"response":...}; another status gives null.
     */
    public static Object getThemeMapResp(String httpContent) {
        JSONObject resp = JSON.parseObject(httpContent);
        // A missing status reads as 0 through getIntValue, so it fails like any other status; a
        // body that parses to null also gives null.
        if (resp == null || resp.getIntValue("status") != 200) {
            return null;
        }
        return resp.get("response");
    }
}
