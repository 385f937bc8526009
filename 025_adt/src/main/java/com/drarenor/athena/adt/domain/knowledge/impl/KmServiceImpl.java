/*
 * Wraps HTTP calls to the KM knowledgegraph REST service, with each public method choosing a path,
 * an HTTP method, an optional JSON body and query pairs. Every method goes through call, which
 * builds the URL from km.url plus a fixed prefix, always adds tenantId, sends the token in two
 * headers and returns the reply's response entry. one and list then turn that untyped value into
 * the wanted DTO by a fastjson round trip. A request that throws is logged and becomes null, so
 * single results come back null and lists come back empty.
 */
package com.drarenor.athena.adt.domain.knowledge.impl;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.domain.dto.KMScencDTO;
import com.drarenor.athena.adt.domain.dto.km.AgileDataQueryBoardAddDTO;
import com.drarenor.athena.adt.domain.dto.km.AgileDataQueryDataConfig;
import com.drarenor.athena.adt.domain.dto.km.KMApplicationApcResDTO;
import com.drarenor.athena.adt.domain.dto.km.KMCollectConfigReqDTO;
import com.drarenor.athena.adt.domain.dto.km.KMCollectStepResDTO;
import com.drarenor.athena.adt.domain.dto.km.KMCommandIntentionsDTO;
import com.drarenor.athena.adt.domain.dto.km.KMDataSetResDTO;
import com.drarenor.athena.adt.domain.dto.km.KMDatasetCommandIntentionsResDTO;
import com.drarenor.athena.adt.domain.dto.km.KMPurchaseModelResDTO;
import com.drarenor.athena.adt.domain.dto.km.KMUserAppCodesResDTO;
import com.drarenor.athena.adt.domain.dto.km.ThemeMapBoardDTO;
import com.drarenor.athena.adt.domain.knowledge.KmService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * KM(知识中台 knowledgegraph 模块)查询: 应答 {status, response} 的 response 转为对应 DTO, 查询失败时为 null 或空列表
 */
@Slf4j
@Service
public class KmServiceImpl implements KmService {

    /**
     * Sits between km.url and each endpoint path, e.g. km.url + this prefix + "/tenant/appCodes".
     */
    private static final String KG = "/restful/service/knowledgegraph";

    /**
     * Base URL of KM, read from km.url. It has a default, so the bean is created even when the
     * property is missing.
     */
    @Value("${km.url:}")
    private String kmUrl;

    /**
     * Any timeouts, interceptors or error handler configured on this bean apply to every KM call
     * below.
     */
    @Autowired
    private RestTemplate restTemplate;

    @Override
    public KMScencDTO getKmSceneInfo(AthenaMessageEvent message, String stepCode, String lang, String token, String tenantId) {
        // Posts {"code": stepCode} and adds lang to the query, where a null lang is simply
        // omitted.
        return one(call(HttpMethod.POST, "/scene/querySceneMaps", Collections.singletonMap("code", stepCode), token, tenantId, "lang", lang), KMScencDTO.class);
    }

    @Override
    public KMScencDTO getKmSceneCode(Map<String, Object> params, String tenantId, String userId) {
        // Passes a null token, so neither auth header is set. The caller is identified only by the
        // tenantId and userId query parameters, and params is sent as the JSON body.
        return one(call(HttpMethod.POST, "/agileData/sceneCode", params, null, tenantId, "userId", userId), KMScencDTO.class);
    }

    @Override
    public List<KMPurchaseModelResDTO> queryKmPurchaseList(Integer category, String token, String tenantId, String userId) {
        // Sends category as the type parameter; a null category drops that parameter rather than
        // sending it empty.
        return list(call(HttpMethod.GET, "/tenant/userMetricApplication", null, token, tenantId, "type", category, "userId", userId), KMPurchaseModelResDTO.class);
    }

    @Override
    public KMUserAppCodesResDTO queryKmUserAppCodes(String tenantId, String userId, String token) {
        return one(call(HttpMethod.GET, "/tenant/appCodes", null, token, tenantId, "userId", userId), KMUserAppCodesResDTO.class);
    }

    @Override
    public List<String> querySceneByTenantId(String token, String tenantId) {
        // tenantId appears both in the body and in the query, because call always adds the query
        // one. The reply is parsed as a list of strings.
        return list(call(HttpMethod.POST, "/scene/querySceneByTenantId", Collections.singletonMap("tenantId", tenantId), token, tenantId), String.class);
    }

    @Override
    public List<KMApplicationApcResDTO> queryApplicationByCode(AuthoredUser loginUser, String appCode) {
        // loginUser must not be null, since its token and tenant are read before the request is
        // made.
        return list(call(HttpMethod.GET, "/app/applicationByCode", null, loginUser.getToken(), loginUser.getTenantId(), "code", appCode), KMApplicationApcResDTO.class);
    }

    @Override
    public KMDatasetCommandIntentionsResDTO dataSetCommandIntentions(AuthoredUser loginUser, String appCode, String commandId) {
        // With appCode "a1" and commandId "c1" the query becomes
        // tenantId=<tenant>&appCode=a1&commandId=c1.
        return one(call(HttpMethod.GET, "/command/dataSetCommandIntentions", null, loginUser.getToken(), loginUser.getTenantId(),
                "appCode", appCode, "commandId", commandId), KMDatasetCommandIntentionsResDTO.class);
    }

    @Override
    public List<KMDataSetResDTO> queryDataSetsByAppCode(AuthoredUser loginUser, String appCode, String lang) {
        // Posts {"appCode": appCode} and passes lang in the query; the result list is empty when
        // the call fails.
        return list(call(HttpMethod.POST, "/scene/queryDataSetsByApp", Collections.singletonMap("appCode", appCode), loginUser.getToken(), loginUser.getTenantId(), "lang", lang), KMDataSetResDTO.class);
    }

    @Override
    public ThemeMapBoardDTO getThemeMapBoardQuestion(AuthoredUser loginUser, String appCode) {
        return one(call(HttpMethod.GET, "/agileData/boardQuestion", null, loginUser.getToken(), loginUser.getTenantId(), "appCode", appCode), ThemeMapBoardDTO.class);
    }

    @Override
    public String getVersion(AuthoredUser loginUser) {
        // Skips one and turns the response value into text directly, so a numeric reply such as 3
        // becomes "3" while null stays null.
        Object data = call(HttpMethod.GET, "/tenant/tenantVersion", null, loginUser.getToken(), loginUser.getTenantId());
        return data == null ? null : String.valueOf(data);
    }

    @Override
    public Map<String, Object> updateCollectByConfig(AuthoredUser authoredUser, KMCollectConfigReqDTO configReq) {
        // The raw Map.class target yields an unchecked map. configReq is serialized as the JSON
        // body by RestTemplate.
        return one(call(HttpMethod.POST, "/agileData/collectConfig", configReq, authoredUser.getToken(), authoredUser.getTenantId()), Map.class);
    }

    @Override
    public KMCollectStepResDTO getCollectStep(AuthoredUser authoredUser, String functionCode) {
        return one(call(HttpMethod.GET, "/agileData/collectStep", null, authoredUser.getToken(), authoredUser.getTenantId(), "functionCode", functionCode), KMCollectStepResDTO.class);
    }

    @Override
    public List<KMCommandIntentionsDTO> queryCommandIntentions(AuthoredUser loginUser) {
        return list(call(HttpMethod.GET, "/agileData/commandIntentions", null, loginUser.getToken(), loginUser.getTenantId()), KMCommandIntentionsDTO.class);
    }

    @Override
    public Map<String, Object> addBoardInfo(AuthoredUser loginUser, AgileDataQueryBoardAddDTO addDTO) {
        // The same pattern as the collect config update: addDTO is posted as the body and the
        // reply's response is read back as a map.
        return one(call(HttpMethod.POST, "/agileData/board", addDTO, loginUser.getToken(), loginUser.getTenantId()), Map.class);
    }

    @Override
    public AgileDataQueryDataConfig queryDataConfig(AuthoredUser loginUser, String appCode, String lang) {
        return one(call(HttpMethod.GET, "/agileData/dataConfig", null, loginUser.getToken(), loginUser.getTenantId(), "appCode", appCode, "lang", lang), AgileDataQueryDataConfig.class);
    }

    /**
     * Serializes the untyped response to JSON text and parses it into type, so DTO field names
     * must match the JSON keys; null input stays null.
     */
    private static <T> T one(Object data, Class<T> type) {
        return data == null ? null : JSON.parseObject(JSON.toJSONString(data), type);
    }

    /**
     * Uses the same round trip for arrays. Null input gives a new empty mutable list, so callers
     * need no null check.
     */
    private static <T> List<T> list(Object data, Class<T> type) {
        return data == null ? new ArrayList<>() : JSON.parseArray(JSON.toJSONString(data), type);
    }

    /**
     * 调用 KM, 返回应答的 data; query 为成对的参数名与值, 租户 id 总是带上
     */
    private Object call(HttpMethod method, String path, Object body, String token, String tenantId, Object... query) {
        // This is built before the try block, so a base URL that fromHttpUrl rejects throws to the
        // caller rather than becoming null.
        UriComponentsBuilder uri = UriComponentsBuilder.fromHttpUrl(kmUrl + KG + path).queryParam("tenantId", tenantId);
        // Walks query as name/value pairs. Pairs with a null value are skipped, and with an odd
        // count the last name is ignored. For example ("lang", "en", "type", null) adds only
        // lang=en.
        for (int i = 0; i + 1 < query.length; i += 2) {
            if (query[i + 1] != null) {
                uri.queryParam(String.valueOf(query[i]), query[i + 1]);
            }
        }
        HttpHeaders headers = new HttpHeaders();
        // Declares a JSON content type even for GET requests whose body is null.
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Both headers receive the same token, and when token is null neither header is sent.
        if (token != null) {
            headers.set("token", token);
            headers.set("digi-middleware-auth-user", token);
        }
        try {
            // Reads the reply as a raw Map and returns only its response entry; a null reply body
            // gives null.
            Map<?, ?> res = restTemplate.exchange(uri.build().toUri(), method, new HttpEntity<>(body, headers), Map.class).getBody();
            return res == null ? null : res.get("response");
        } catch (Exception e) {
            log.error("KM {} failed: {}", path, e.getMessage());
            return null;
        }
    }
}
