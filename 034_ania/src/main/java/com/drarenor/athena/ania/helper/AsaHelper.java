/*
 * Wraps POST calls to the ASA service. Each public method builds a JSON body, and every call goes
 * through one private post. That method joins the configured ASA base URI with a fixed path, sets
 * a JSON content type and adds a token header when one is given. assistantAgent and createProject
 * return the raw reply, while submit and textCollect reduce it to a flag or an id. Only
 * deployerNotice catches failures; the other methods let exceptions from RestTemplate reach the
 * caller.
 */
package com.drarenor.athena.ania.helper;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.dto.AssistantDeployerDto;
import com.drarenor.athena.ania.dto.BusinessCreateProjectDto;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.ania.knowledge.server.dto.HisAssistantChatDto;

import java.util.Collection;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Calls of the ASA service (rest-url.asaUri): the transaction assistant's agent, project creation,
 * work item submission and collection, deployer notices.
 */
@Component
public class AsaHelper {

    private static final Logger log = LoggerFactory.getLogger(AsaHelper.class);

    /**
     * These paths are appended to the ASA base URI by plain string concatenation, so no slash is
     * added or removed between the two.
     */
    private static final String ASSISTANT_AGENT = "/api/asa/v1/assistant/agent";

    private static final String CREATE_PROJECT = "/api/asa/v1/project/create";

    private static final String DEPLOYER_NOTICE = "/api/asa/v1/assistant/deployer/notice";

    private static final String WORKITEM_SUBMIT = "/api/asa/v1/workitem/submit";

    private static final String WORKITEM_TEXT_COLLECT = "/api/asa/v1/workitem/text/collect";

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * The intent that the transaction agent recognizes in the question ({data: ...}).
     */
    public JSONObject assistantAgent(HisAssistantChatDto question, String token, String tenantId) {
        // A missing message sends text and msgExt as null instead of failing. A null question
        // still throws when its assistant code is read.
        JSONObject body = new JSONObject()
                .fluentPut("assistantCode", question.getAssistantCode())
                .fluentPut("text", question.getMessage() == null ? null : question.getMessage().getText())
                .fluentPut("msgExt", question.getMessage() == null ? null : question.getMessage().getExt())
                .fluentPut("tenantId", tenantId);
        return post(ASSISTANT_AGENT, body, token);
    }

    /**
     * Creates the project of a template command ({data: {projectId} or {msg}}).
     */
    public JSONObject createProject(BusinessCreateProjectDto dto, String token, String tenantId) {
        // toJSON turns the DTO bean into a JSONObject for the cast. A tenantId key that is already
        // present is replaced by the argument.
        JSONObject body = (JSONObject) JSONObject.toJSON(dto);
        body.put("tenantId", tenantId);
        return post(CREATE_PROJECT, body, token);
    }

    /**
     * Sent without a token. Any failure, including a failed cast or a refused request, is logged
     * and swallowed so the caller carries on.
     */
    public void deployerNotice(AssistantDeployerDto assistantDeployer) {
        try {
            post(DEPLOYER_NOTICE, (JSONObject) JSONObject.toJSON(assistantDeployer), null);
        } catch (Exception e) {
            log.error("AsaHelper.deployerNotice is error assistantDeployer:{}", assistantDeployer, e);
        }
    }

    /**
     * Submits a work item card; true when ASA accepted it.
     */
    public boolean submit(JSONObject submitDto, String token) {
        // A transport or HTTP error here propagates instead of giving false.
        JSONObject result = post(WORKITEM_SUBMIT, submitDto, token);
        // Accepted only when the reply exists and its status reads as the integer 200. A null
        // reply, a missing status or any other code gives false.
        return Objects.nonNull(result) && Objects.equals(200, result.getInteger("status"));
    }

    /**
     * Which of the collecting work items the text answers; null when none.
     */
    public String textCollect(Collection<String> workitemIds, String text, String token) {
        // Sends the candidate ids and the text together; the reply's data.workitemId names the
        // work item that matched.
        JSONObject result = post(WORKITEM_TEXT_COLLECT, new JSONObject().fluentPut("workitemIds", workitemIds).fluentPut("text", text), token);
        // A null reply or a missing data object gives null rather than an exception.
        JSONObject data = result == null ? null : result.getJSONObject("data");
        return data == null ? null : data.getString("workitemId");
    }

    private JSONObject post(String path, JSONObject body, String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Tokenless calls, such as deployerNotice, omit the header entirely.
        if (token != null) {
            headers.add("token", token);
        }
        // Returns the reply body converted to JSONObject, or null when the reply has no body.
        return restTemplate.postForObject(envProperties.getAsaUri() + path, new HttpEntity<>(body, headers), JSONObject.class);
    }
}
