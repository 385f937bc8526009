/*
 * Sends typed HTTP requests, plain or as file uploads, each optionally tuned by a RequestOption,
 * and offers a default helper that reads a request body as a map.
 */
package com.drarenor.athena.apimgmt.infra.http;

import cn.hutool.core.convert.Convert;

import java.util.Collections;
import java.util.Map;

public interface ApiMgmtHttpClientWrapper {

    <T> T execute(HttpRequest req, Class<T> type);

    <T> T execute(HttpRequest req, Class<T> type, RequestOption opt);


    <T> T uploadFile(HttpRequest request, MultipartFile file, Class<T> responseType);

    <T> T uploadFile(HttpRequest request, MultipartFile file, Class<T> responseType, RequestOption option);

    /**
     * Hutool's Convert turns the body into a Map; a null body yields an immutable empty map.
     */
    default Map<String,Object> getBodyMap(HttpRequest req){
        Object params = req.getBody();
        if(params!=null){
            Map<String, Object> map = Convert.convert(Map.class, params);
            return map;
        }
        return Collections.emptyMap();
    }

}
