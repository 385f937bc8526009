/*
 * Fetches from CAC the apps that the current user may use and returns their ids as codes. The call
 * carries both the request's user token and the application token. The no-argument form resolves
 * the user id from the request context.
 */
package com.drarenor.athena.agiledataquery.clients;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.utils.AthenaUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Apps the calling user may use, as authorised at CAC.
 */
@Component
public class CACUtils {

    @Autowired
    private RestTemplate restTemplate;

    @Value("${cacUrl}")
    private String cacUrl;

    @Value("${iamApToken}")
    private String iamApToken;

    public List<String> getAppAuth() {
        return getAppAuth(AthenaUtils.getUserId());
    }

    /** codes of the apps authorised to the user of the request token */
    public List<String> getAppAuth(String userId) {
        HttpHeaders headers = new HttpHeaders();
        // CAC identifies the user only from this token header, so the answer follows the token of
        // the current request.
        headers.set("digi-middleware-auth-user", AthenaUtils.getHeaderToken());
        headers.set("digi-middleware-auth-app", iamApToken);
        JSONObject body = restTemplate.exchange(cacUrl + "/api/cac/v4/authorizations/current/user/apps",
                HttpMethod.GET, new HttpEntity<>(headers), JSONObject.class).getBody();
        List<String> codes = new ArrayList<>();
        // A missing body or a missing data array yields an empty list.
        JSONArray data = body == null ? null : body.getJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                // The id field of each entry is taken as the app code.
                codes.add(data.getJSONObject(i).getString("id"));
            }
        }
        return codes;
    }
}
