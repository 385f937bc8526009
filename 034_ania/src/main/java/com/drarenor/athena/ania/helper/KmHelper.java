/*
 * Wraps GET and POST calls to the knowledge-graph service and one GET to the knowledge URL. Each
 * call returns the reply's response member, or null when the body is null. Every request takes its
 * headers from headers(), and the GETs share get(), which uses exchange so those headers go with a
 * GET. Only getTenantVersion catches failures and turns them into null; the other calls let
 * RestTemplate exceptions reach the caller.
 */
package com.drarenor.athena.ania.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.KmConstants;
import com.drarenor.athena.ania.common.SkcConstants;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Calls of the knowledge graph (rest-url.km): tenant version, applications and their metrics; and
 * the web address of an SKC skill.
 */
@Component
public class KmHelper {

    private static final Logger log = LoggerFactory.getLogger(KmHelper.class);

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * The tenant's version of the application data; null when KM does not answer.
     */
    public String getTenantVersion(String tenantId) {
        try {
            // Passes a null token, so this request carries only the app token.
            JSONObject result = get(envProperties.getKmUrl() + String.format(KmConstants.queryVersionByTenantId, tenantId), null);
            return result == null ? null : result.getString("response");
        } catch (Exception e) {
            // Any exception is logged with the tenant id and becomes null, including a failing
            // status or a malformed URL. Callers therefore cannot tell an error from a missing
            // version.
            log.error("KmHelper.getTenantVersion is error tenantId:{}", tenantId, e);
            return null;
        }
    }

    /**
     * The application of that code for the tenant ({lang: {name: {...}}, ...}).
     */
    public JSONObject applicationByCode(String code, String tenantId) {
        // String.format fills the code first and then the tenant id, in the order of the
        // constant's placeholders; a null reply or missing response yields null.
        JSONObject result = get(envProperties.getKmUrl() + String.format(KmConstants.APPLICATIONS_BY_CODES, code, tenantId), null);
        return result == null ? null : result.getJSONObject("response");
    }

    /**
     * The metric intentions of the user's tenant ([{intentionGroupName, ...}]).
     */
    public JSONArray queryCommandIntentions(AuthoredUser authoredUser) {
        HttpHeaders headers = headers(authoredUser.getToken());
        // The body carries only the tenant id of the signed-in user; the token goes in the header.
        JSONObject body = new JSONObject().fluentPut("tenantId", authoredUser.getTenantId());
        JSONObject result = restTemplate.postForObject(envProperties.getKmUrl() + KmConstants.QUERY_TENANT_METRIC_APP,
                new HttpEntity<>(body, headers), JSONObject.class);
        return result == null ? null : result.getJSONArray("response");
    }

    /**
     * The web address of an SKC skill.
     */
    public String getWebUrl(String skillId, String token) {
        JSONObject result = get(envProperties.getKnowledgeUrl() + String.format(SkcConstants.URL_AGENT_DETAIL, skillId), token);
        JSONObject skill = result == null ? null : result.getJSONObject("response");
        // Null when the reply, its response or the webUrl member is missing.
        return skill == null ? null : skill.getString("webUrl");
    }

    private JSONObject get(String url, String token) {
        // RestTemplate's getForObject takes no headers, so exchange is used to send them; getBody
        // may be null on an empty reply.
        return restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(headers(token)), JSONObject.class).getBody();
    }

    private HttpHeaders headers(String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("digi-middleware-auth-app", envProperties.getAppToken());
        // Only a null token leaves the header out; any other value, blank included, is sent.
        if (token != null) {
            headers.add("token", token);
        }
        return headers;
    }
}
