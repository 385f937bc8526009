/*
 * Sends JSON POSTs to a base URL that each caller passes in, so one bean serves any assistant's
 * own service. Every call goes through post, which adds the token header only when one is given
 * and logs the URL with the full reply. The public methods then unwrap data or test the reply for
 * success. None of them catch exceptions, so transport and HTTP errors reach the caller.
 */
package com.drarenor.athena.ania.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.dto.conversation.MinSuSyncRequest;
import com.drarenor.athena.ania.helper.dto.GetPublishedInfoDto;
import com.drarenor.athena.ania.helper.dto.fusion.UserReportDto;

import java.util.List;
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
 * Calls of a fusion assistant's own service at its baseURL (where /assistant/chat answers): the
 * published details, inspiration phrases and current version of its assistants, user feedback,
 * and deleted conversations.
 */
@Component
public class FusionAgentHelper {

    private static final Logger log = LoggerFactory.getLogger(FusionAgentHelper.class);

    private static final String PUBLISHED_INFO = "/assistant/published/info";

    private static final String INSPIRATION_PHRASES = "/assistant/inspiration/phrases";

    private static final String ASSISTANT_VERSION = "/assistant/version";

    private static final String USER_REPORT = "/assistant/user/report";

    private static final String CONVERSATION_DELETE = "/assistant/conversation/delete";

    @Autowired
    private RestTemplate restTemplate;

    /**
     * The details of the published assistant versions ([{assistantId, version, assistantName, ...}]).
     */
    public JSONArray getPublishedInfo(String baseURL, String token, List<GetPublishedInfoDto> assistants) {
        // The assistant list is sent as a JSON array body.
        JSONObject result = post(baseURL + PUBLISHED_INFO, assistants, token);
        JSONArray data = result == null ? null : result.getJSONArray("data");
        // A null reply or a missing data array gives an empty array, so callers can iterate
        // without a null check.
        return data == null ? new JSONArray() : data;
    }

    /**
     * {intents: [...]} of the assistant.
     */
    public JSONObject getInspirationPhrases(String baseURL, String token, String assistantId) {
        JSONObject result = post(baseURL + INSPIRATION_PHRASES, new JSONObject().fluentPut("assistantId", assistantId), token);
        // Null when the reply or its data object is missing.
        return result == null ? null : result.getJSONObject("data");
    }

    /**
     * Reads data.version of the reply; null when the reply, data or version is missing.
     */
    public String getAssistantVersion(String baseURL, String token, String assistantId) {
        JSONObject result = post(baseURL + ASSISTANT_VERSION, new JSONObject().fluentPut("assistantId", assistantId), token);
        JSONObject data = result == null ? null : result.getJSONObject("data");
        return data == null ? null : data.getString("version");
    }

    /**
     * Passes a user's rating of an answer on; true when the assistant took it.
     */
    public Boolean userReport(String baseURL, String token, UserReportDto userReportDto) {
        // The return type is a boxed Boolean, but succeeded never gives null, so the result is
        // always true or false.
        return succeeded(post(baseURL + USER_REPORT, userReportDto, token));
    }

    /**
     * Tells the assistant that a conversation was deleted; true when it took it.
     */
    public boolean syncConversationDelete(String baseURL, MinSuSyncRequest request) {
        // Sent without a token header.
        return Boolean.TRUE.equals(succeeded(post(baseURL + CONVERSATION_DELETE, request, null)));
    }

    private JSONObject post(String url, Object body, String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Tokenless calls send no token header at all.
        if (token != null) {
            headers.add("token", token);
        }
        JSONObject result = restTemplate.postForObject(url, new HttpEntity<>(body, headers), JSONObject.class);
        // Logs every reply in full at info level, whatever the endpoint.
        log.info("FusionAgentHelper url:{}, result:{}", url, result);
        return result;
    }

    private static Boolean succeeded(JSONObject result) {
        // Success is either code 200 or success true, and either one alone is enough. Example:
        // {code: 500, success: true} and {code: 200} both count as success, while {success: false}
        // with no code does not.
        return Objects.nonNull(result) && (Objects.equals(200, result.getInteger("code")) || Boolean.TRUE.equals(result.getBoolean("success")));
    }
}
