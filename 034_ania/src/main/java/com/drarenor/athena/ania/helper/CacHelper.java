/*
 * Finds which application codes the caller's tenant holds with a GET to CAC that carries the user
 * token, and checks an assistant against them. hasApplicationAuth first looks up the assistant's
 * application code in the relation DAO. It then fetches the code list through getCurrentAppCodes,
 * which reads the id of each entry in data. Only getCurrentAppCodes hides failures, by returning
 * an empty list.
 */
package com.drarenor.athena.ania.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.ania.mongo.domain.ApplicationAssistantRelation;
import com.drarenor.athena.ania.mongo.repository.AppAssistantRelationDao;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * The applications (goods) that the user's tenant has bought and not let expire, from CAC
 * (rest-url.cacUrl), and whether they cover an assistant.
 */
@Component
public class CacHelper {

    private static final Logger log = LoggerFactory.getLogger(CacHelper.class);

    private static final String CURRENT_USER_APPS = "/api/cac/v4/authorizations/current/user/apps";

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private AppAssistantRelationDao appAssistantRelationDao;

    /**
     * CAC's answer: {code, data: [{id, expiredTime}]}.
     */
    public ResponseEntity<JSONObject> getCurrentAppsJsonObject(String token) {
        // Sends the same user token under both header names. This returns the whole ResponseEntity
        // and catches no errors itself.
        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user", token);
        headers.add("token", token);
        return restTemplate.exchange(envProperties.getCacUri() + CURRENT_USER_APPS, HttpMethod.GET, new HttpEntity<>(headers), JSONObject.class);
    }

    /**
     * The codes of the user's applications; empty when CAC cannot be asked.
     */
    public List<String> getCurrentAppCodes(String token) {
        try {
            ResponseEntity<JSONObject> response = getCurrentAppsJsonObject(token);
            // A reply without a body or without a data array gives an empty list instead of an
            // error.
            JSONArray apps = response.getBody() == null ? null : response.getBody().getJSONArray("data");
            if (apps == null) {
                return Collections.emptyList();
            }
            List<String> codes = new ArrayList<>();
            for (int i = 0; i < apps.size(); i++) {
                // Takes each entry's id in order; an entry with no id adds a null.
                codes.add(apps.getJSONObject(i).getString("id"));
            }
            return codes;
        } catch (Exception e) {
            log.error("CacHelper.getCurrentAppCodes is error", e);
            return Collections.emptyList();
        }
    }

    /**
     * Whether the user's tenant has the application that the assistant belongs to.
     */
    public boolean hasApplicationAuth(AuthoredUser user, String assistantCode) {
        ApplicationAssistantRelation relation = appAssistantRelationDao.queryAssistantRelation(assistantCode);
        // An assistant with no relation or no application code is refused without asking CAC.
        if (Objects.isNull(relation) || Objects.isNull(relation.getAppCode())) {
            return false;
        }
        // Example: an application code "A1" and CAC ids ["A1","B2"] give true. If CAC fails, the
        // list is empty and the answer is false. Exceptions from the DAO, or from a null user, are
        // not caught.
        return getCurrentAppCodes(user.getToken()).contains(relation.getAppCode());
    }
}
