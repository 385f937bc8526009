/*
 * Builds a prompt from a template enum and the request parameters, posts it to the RH endpoint
 * with the caller's token, and pulls the answer text out of the reply. The enum supplies the
 * system text with its sample cases and the user template. ChatGptUtils fills the placeholders and
 * shapes the message array and the request body. answer then handles the possible reply shapes.
 */
package com.drarenor.athena.ania.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.ChatGptPromptEnum;
import com.drarenor.athena.ania.dto.chatgpt.ChatGptRequest;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.ania.util.ChatGptUtils;
import com.drarenor.athena.ania.util.FileUtils;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Asks the large model through RH (rest-url.airh, /api/ai/RH) with one of the prompt templates:
 * system text and sample cases with the system parameters filled in, then the user text with the
 * user parameters, or the user text with pictures for the 4o models.
 */
@Component
public class ChatGptHelper {

    private static final Logger log = LoggerFactory.getLogger(ChatGptHelper.class);

    private static final String RH_API = "/api/ai/RH";

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * The model's answer text; null when it gave none.
     */
    public String commonRequestGpt(ChatGptRequest chatGptRequest, String token) {
        ChatGptPromptEnum prompt = chatGptRequest.getPrompt();
        Pair<String, List<Pair<String, String>>> systemAndCases = prompt.getPromptStandardCases();
        String system = ChatGptUtils.replaceContent(systemAndCases.getKey(), chatGptRequest.getSystemParam());
        // The user template's key tells whether its value is a file path to read or the text
        // itself. Boolean.TRUE.equals treats a null key as inline text.
        String user = Boolean.TRUE.equals(prompt.getUser().getKey()) ? FileUtils.readFromFilePath(prompt.getUser().getValue()) : prompt.getUser().getValue();
        user = ChatGptUtils.replaceContent(user, chatGptRequest.getUserParam());
        // A non-empty typeParam selects get4oPromptArray, which is not given the sample cases. A
        // null or empty one selects getPromptArray, which includes them after the system text.
        List<JSONObject> promptArray = CollectionUtils.isNotEmpty(chatGptRequest.getTypeParam())
                ? ChatGptUtils.get4oPromptArray(system, user, chatGptRequest.getTypeParam())
                : ChatGptUtils.getPromptArray(system, systemAndCases.getValue(), user);
        // buildRequestParam receives both the prompt enum and the assembled messages.
        JSONObject requestData = ChatGptUtils.buildRequestParam(prompt, promptArray);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("token", token);
        // Errors from the call are not caught and reach the caller.
        JSONObject result = restTemplate.postForObject(envProperties.getAirh() + RH_API, new HttpEntity<>(requestData, headers), JSONObject.class);
        // Logs the whole reply at info level, including the answer text.
        log.info("ChatGptHelper.commonRequestGpt prompt:{}, result:{}", prompt, result);
        return answer(result);
    }

    /**
     * The text of {data: text} or {data: {choices: [{message: {content}}]}}.
     */
    private static String answer(JSONObject result) {
        // A missing reply, or a data field that is absent or null, gives null.
        if (result == null || result.get("data") == null) {
            return null;
        }
        Object data = result.get("data");
        // Plain-string data is returned unchanged.
        if (data instanceof String) {
            return (String) data;
        }
        // JSON.toJSON turns a map or bean into a JSONObject. Data of another kind, such as an
        // array or a number, makes the cast fail.
        JSONObject dataObject = (JSONObject) JSON.toJSON(data);
        if (dataObject.containsKey("choices")) {
            // Takes only the first choice. An empty choices array or a missing message throws
            // instead of returning null.
            return dataObject.getJSONArray("choices").getJSONObject(0).getJSONObject("message").getString("content");
        }
        // Without choices, a content field directly under data is used, or null when it is absent.
        return dataObject.getString("content");
    }
}
