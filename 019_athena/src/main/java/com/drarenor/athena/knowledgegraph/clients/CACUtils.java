/*
 * Reads app authorisations from the CAC service with its own RestTemplate. It acts as the caller
 * by copying any token header KmHttpUtil supplies into digi-middleware-auth-user. The two list
 * overloads of getAppAuth return the ids in the response's data array. getAppAuthDate returns a
 * tenant app's effective and expiry times, and the Boolean getAppAuth compares those with today's
 * date.
 */
package com.drarenor.athena.knowledgegraph.clients;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.kmservice.utils.KmHttpUtil;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * App rights of the calling user at CAC.
 */
@Component
public class CACUtils {

    /**
     * Created here rather than injected, so it has default RestTemplate settings and none from the
     * shared commonRestTemplate bean.
     */
    private final RestTemplate restTemplate = new RestTemplate();

    @Value("${cacUrl:http://localhost:9999}")
    private String cacUrl;

    /** codes of the apps the current user may use */
    public List<String> getAppAuth() {
        return appCodes("/api/cac/v4/authorizations/current/user/apps");
    }

    /** codes of the apps the user may use */
    public List<String> getAppAuth(String userId) {
        return appCodes("/api/cac/v4/authorizations/current/user/apps?userId=" + userId);
    }

    private List<String> appCodes(String path) {
        List<String> codes = new ArrayList<>();
        JSONObject body = get(path);
        // A null body or a missing data array gives an empty list, never null.
        JSONArray data = body == null ? null : body.getJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                // Each entry's id becomes the app code, and an entry with no id adds null.
                codes.add(data.getJSONObject(i).getString("id"));
            }
        }
        return codes;
    }

    /** purchase dates of the tenant's app: effectiveTime and expiredTime */
    public Map<String, String> getAppAuthDate(String tenantId, String appCode) {
        Map<String, String> dates = new HashMap<>();
        JSONObject body = get("/api/cac/v4/authorizations/tenants/" + tenantId + "/goods/" + appCode);
        // When the body is null both keys stay absent, and the Boolean getAppAuth treats that as
        // not authorised.
        if (body != null) {
            dates.put("effectiveTime", body.getString("effectiveTime"));
            dates.put("expiredTime", body.getString("expiredTime"));
        }
        return dates;
    }

    /** whether the tenant holds an authorization for the app in force today (effectiveTime <= today < expiredTime) */
    public Boolean getAppAuth(String tenantId, String appCode) {
        try {
            Map<String, String> dates = getAppAuthDate(tenantId, appCode);
            String effectiveTime = dates.get("effectiveTime");
            String expiredTime = dates.get("expiredTime");
            // If either date is missing, the tenant counts as not authorised.
            if (effectiveTime == null || expiredTime == null) {
                return false;
            }
            LocalDate today = LocalDate.now();
            // Only the first 10 characters are parsed as an ISO yyyy-MM-dd date, so any time part
            // is ignored. The expiry day itself already counts as expired. A shorter or
            // differently shaped string throws here, and that exception is not caught below. Today
            // comes from the system default time zone.
            return today.compareTo(LocalDate.parse(effectiveTime.substring(0, 10))) >= 0
                    && today.compareTo(LocalDate.parse(expiredTime.substring(0, 10))) < 0;
        } catch (HttpClientErrorException e) {
            return false;
        }
    }

    private JSONObject get(String path) {
        HttpHeaders headers = new HttpHeaders();
        KmHttpUtil.requiredHeaders(headers);
        // If KmHttpUtil set a token, it is also sent as digi-middleware-auth-user. Without a
        // token, that header is left out.
        String token = headers.getFirst("token");
        if (token != null) {
            headers.set("digi-middleware-auth-user", token);
        }
        // The answer is read straight into a fastjson JSONObject, and getBody is null when the
        // response has no body.
        return restTemplate.exchange(cacUrl + path, HttpMethod.GET, new HttpEntity<>(headers), JSONObject.class).getBody();
    }
}
