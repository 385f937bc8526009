/*
 * Static helpers that hand the request context (tenant, user, token, locale) over from
 * ServiceUtils. The class also loads classpath text, copies bean properties and calls EOC over
 * HTTP. It is a Spring component only so that the configured EOC base URL can be put into a static
 * field, which getEoc then reads. Without that bean being created, eocUrl stays null.
 */
package com.drarenor.athena.knowledgegraph.utils;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;
import cn.hutool.core.io.IoUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.kmservice.utils.ServiceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Request-context shortcuts (tenant, user, token, locale) and small helpers of the module.
 */
@Component
public class AthenaUtils {

    /**
     * Static, written by Spring through the instance setter below and read by the static getEoc.
     */
    private static String eocUrl;

    @Value("${eocUrl:http://localhost:9999}")
    public void setEocUrl(String url) {
        AthenaUtils.eocUrl = url;
    }

    public static String getTenantId() {
        return ServiceUtils.getTenantId();
    }

    public static String getTenantIdSilent() {
        return ServiceUtils.getTenantIdSilent();
    }

    public static String getUserId() {
        return ServiceUtils.getUserId();
    }

    public static String getHeaderToken() {
        return ServiceUtils.getToken();
    }

    public static String getCurrentLocale() {
        return ServiceUtils.getCurrentLocale();
    }

    /** a classpath resource as UTF-8 text */
    public static String loadStream(String path) {
        // try-with-resources closes the stream on every path. A path without a leading slash
        // resolves relative to this class's package.
        try (InputStream in = AthenaUtils.class.getResourceAsStream(path)) {
            if (in == null) {
                // A missing resource is raised as IOException so that the catch below rethrows it
                // unchecked, like a read error.
                throw new IOException("resource not found: " + path);
            }
            return IoUtil.read(in, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** copies the non-null properties of source onto target */
    public static void mergeObject(Object source, Object target) {
        // A null source or target makes the call do nothing rather than throw.
        if (source == null || target == null) {
            return;
        }
        // ignoreNullValue keeps the target's value wherever the source field is null. For example,
        // a null name on source leaves target's name unchanged.
        BeanUtil.copyProperties(source, target, CopyOptions.create().ignoreNullValue());
    }

    /** GET at EOC with the caller's token (or the given user token) and the application token */
    public static JSONObject getEoc(String path, String userToken, Map<String, Object> params, String appToken) throws IOException {
        // The path is appended to the configured base URL as is, so it should begin with a slash.
        HttpRequest request = HttpUtil.createGet(eocUrl + path).form(params);
        // An explicit user token wins; only an empty one falls back to the request's own token.
        String token = StringUtils.isNotEmpty(userToken) ? userToken : getHeaderToken();
        // Each auth header is sent only when its token is non-empty.
        if (StringUtils.isNotEmpty(token)) {
            request.header("digi-middleware-auth-user", token);
        }
        if (StringUtils.isNotEmpty(appToken)) {
            request.header("digi-middleware-auth-app", appToken);
        }
        try {
            // Runtime failures while sending or parsing the reply become IOException, so callers
            // handle a single checked type.
            return JSON.parseObject(request.execute().body());
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }
}
