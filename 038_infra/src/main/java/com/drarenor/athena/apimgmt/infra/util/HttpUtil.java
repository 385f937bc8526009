/*
 * Static pass-through to an ApiMgmtHttpClientWrapper kept in one static field. setHttpClient must
 * run before any execute or uploadFile call, and each call is forwarded unchanged to that client.
 */
package com.drarenor.athena.apimgmt.infra.util;

import com.drarenor.athena.apimgmt.infra.http.ApiMgmtHttpClientWrapper;
import com.drarenor.athena.apimgmt.infra.http.HttpRequest;
import com.drarenor.athena.apimgmt.infra.http.MultipartFile;
import com.drarenor.athena.apimgmt.infra.http.RequestOption;

/**
 * Static access to the HTTP client bean that ApiMgmtUtilConfig sets.
 */
public class HttpUtil {

    /**
     * Null until setHttpClient is called, so any call made before then fails with a
     * NullPointerException.
     */
    private static ApiMgmtHttpClientWrapper httpClient;

    public static void setHttpClient(ApiMgmtHttpClientWrapper client) {
        httpClient = client;
    }

    public static <T> T execute(HttpRequest request, Class<T> responseType) {
        return httpClient.execute(request, responseType);
    }

    public static <T> T execute(HttpRequest request, Class<T> responseType, RequestOption option) {
        return httpClient.execute(request, responseType, option);
    }

    public static <T> T uploadFile(HttpRequest request, MultipartFile file, Class<T> responseType) {
        return httpClient.uploadFile(request, file, responseType);
    }
}
