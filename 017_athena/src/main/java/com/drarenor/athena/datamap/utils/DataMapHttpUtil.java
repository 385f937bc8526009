package com.drarenor.athena.datamap.utils;

import cn.hutool.http.HttpUtil;

import java.util.Map;

public class DataMapHttpUtil {

    /** POSTs a JSON body and answers the response body */
    public static String post(String url, String jsonBody, Map<String, String> headers) {
        return HttpUtil.createPost(url).headerMap(headers, true).contentType("application/json").body(jsonBody).execute().body();
    }
}
