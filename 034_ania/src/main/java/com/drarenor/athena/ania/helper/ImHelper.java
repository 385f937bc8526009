/*
 * Asks the IM service for a user's IM account. It posts a tenant id and a user id, each falling
 * back to the signed-in user's when blank, with the user token and the app token as headers. The
 * reply's data object supplies accid, and its userId replaces the requested one only when it is
 * not blank. A null reply or missing data yields a null accid and the requested userId.
 */
package com.drarenor.athena.ania.helper;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * The IM account (accid) of a user, from the IM service (rest-url.imUri).
 */
@Component
public class ImHelper {

    private static final String USER_ACCID = "/api/im/v1/user/accid";

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * {accid, userId} of the user of that tenant, or of the signed-in user when they are not given.
     */
    public Map getAccidFromIm(String targetTenantId, String userId, AuthoredUser authoredUser) {
        Map<String, Object> body = new HashMap<>(2);
        // defaultIfBlank also replaces whitespace-only ids, so a targetTenantId of " " becomes the
        // signed-in tenant.
        body.put("tenantId", StringUtils.defaultIfBlank(targetTenantId, authoredUser.getTenantId()));
        body.put("userId", StringUtils.defaultIfBlank(userId, authoredUser.getUserId()));
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("token", authoredUser.getToken());
        headers.add("digi-middleware-auth-app", envProperties.getAppToken());
        // postForObject throws on a failing status or an unreachable service, and nothing here
        // catches it, so callers see the exception.
        JSONObject result = restTemplate.postForObject(envProperties.getImUri() + USER_ACCID, new HttpEntity<>(body, headers), JSONObject.class);
        JSONObject data = result == null ? null : result.getJSONObject("data");
        Map<String, Object> user = new HashMap<>(2);
        user.put("accid", data == null ? null : data.getString("accid"));
        // Example: requesting userId u1 and getting data {accid: a9} with no userId gives {accid:
        // a9, userId: u1}.
        user.put("userId", data == null ? body.get("userId") : StringUtils.defaultIfBlank(data.getString("userId"), (String) body.get("userId")));
        return user;
    }
}
