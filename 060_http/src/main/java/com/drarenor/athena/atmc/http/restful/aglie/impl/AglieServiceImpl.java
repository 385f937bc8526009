/*
 * Client for the uibot service covering cache reset, project-card data size, task-card title and
 * report condition pages. Each URL is uibotUri followed by a path with no leading slash, so the
 * configured uri must end with a slash. uibotUri is empty when uibot.uri is unset.
 */
package com.drarenor.athena.atmc.http.restful.aglie.impl;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.HashMap;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class AglieServiceImpl {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    @Value("${uibot.uri:}")
    private String uibotUri;

    @Autowired
    private RestTemplate restTemplate;

    public void clearCache(Long processInstId) {
        // The response body is read as a String and discarded.
        restTemplate.getForObject(uibotUri + "api/cache/reset", String.class);
    }

    /**
     * 项目卡任务节点的数据笔数与标题
     */
    public BaseResultDTO<HashMap> getProjectCardDataSize(String tmTaskId, String tmActivityId, Object activityData) {
        // tmTaskId and tmActivityId fill the two URI placeholders in that order; the activity data
        // is the request body.
        return restTemplate.exchange(uibotUri + "api/ai/v1/bot/project/{tmTaskId}/{tmActivityId}/data/size", HttpMethod.POST, new HttpEntity<>(activityData),
                new ParameterizedTypeReference<BaseResultDTO<HashMap>>() {
                }, tmTaskId, tmActivityId).getBody();
    }

    /**
     * 任务卡的租户级标题(uibot 依任务节点的资料算出)
     */
    public BaseResultDTO<Map<String, Object>> getTaskCardTitle(String token, String tenantId, Object cardDataRequest) {
        // The request becomes a JSON tree so that its ids can be read for the URL; the same tree
        // is then sent as the body.
        JsonNode activityData = OBJECT_MAPPER.valueToTree(cardDataRequest);
        HttpHeaders headers = new HttpHeaders();
        headers.add("token", token);
        headers.add("routerKey", tenantId);
        // The placeholders come from project.tmProjectId and tasks[0].tmActivityId, and a missing
        // node yields an empty string. For example,
        // {"project":{"tmProjectId":"P1"},"tasks":[{"tmActivityId":"A1"}]} posts to
        // getCardTitle/P1/A1.
        return restTemplate.exchange(uibotUri + "api/ai/v1/bot/task/getCardTitle/{tmTaskId}/{tmActivityId}", HttpMethod.POST, new HttpEntity<>(activityData, headers),
                new ParameterizedTypeReference<BaseResultDTO<Map<String, Object>>>() {
                }, activityData.path("project").path("tmProjectId").asText(), activityData.path("tasks").path(0).path("tmActivityId").asText()).getBody();
    }

    /**
     * 报表(reportCode)的查询条件页面：动作、执行上下文与页面数据
     */
    public Map getReportTemplatePage(String reportCode) {
        BaseResultDTO<Map> body = restTemplate.exchange(uibotUri + "api/ai/v1/bot/template/statement/condition/show/{reportCode}", HttpMethod.GET, null,
                new ParameterizedTypeReference<BaseResultDTO<Map>>() {
                }, reportCode).getBody();
        // Returns the raw response map without an error check, or null when the body is missing.
        return body == null ? null : body.getResponse();
    }

}
