/*
 * OkHttp interceptor that guarantees a routerKey header on each request. It keeps one the caller
 * set, otherwise takes it from the MDC, and as a last resort applies a tenant-lookup function to
 * the request's digi-middleware-auth-user token.
 */
package com.drarenor.athena.ania.configuration;

import com.drarenor.athena.ania.util.MdcUtil;

import java.io.IOException;
import java.util.Map;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class SseInterceptor implements  okhttp3.Interceptor {
    /**
     * The lookup from a token to a tenant, taken from the constructor map's "routerKey" entry.
     */
    private Function<String, String> getTenantFunction;

    public SseInterceptor(Map<String, Function> map) {
        this.getTenantFunction =  map.get("routerKey");
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request originalRequest = chain.request();
        Request.Builder requestBuilder = originalRequest.newBuilder();
        // An existing routerKey header is left untouched.
        if(null == originalRequest.header("routerKey")) {
            String routerKey = MdcUtil.getRouterKey();
            if(StringUtils.isEmpty(routerKey)) {
                String token = originalRequest.header("digi-middleware-auth-user");
                routerKey = getTenantFunction.apply(token);
            }
            // Sets the header with whatever was resolved.
            requestBuilder.header("routerKey", routerKey);
        }

        Request request = requestBuilder.build();
        Response response = chain.proceed(request);
        return response;
    }
}
