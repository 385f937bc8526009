/*
 * Converts Chinese text between simplified and traditional script. It posts the text to the
 * translator service with one conversion type and reads the result from response.data.<type>.text.
 * Any exception, a null reply or a status other than 200 falls through to the local
 * SystemLanguageUtils conversion. Callers therefore get locally converted text whenever the
 * service fails.
 */
package com.drarenor.athena.ania.helper;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.ania.util.SystemLanguageUtils;

import java.util.Collections;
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
 * Translation between simplified and traditional Chinese by the translator service (rest-url.trans);
 * when it does not answer the text is converted locally.
 */
@Component
public class MicrosoftHelper {

    private static final Logger log = LoggerFactory.getLogger(MicrosoftHelper.class);

    private static final String TRANSLATE_API = "/restful/service/translater/IDWTranslateService/translate";

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * @param toTraditional true: simplified to traditional, false: the other way
     */
    public String translateText(String text, boolean toTraditional, String token) {
        // The same key is sent in convertTypes and used to read the result. For example,
        // toTraditional true sends zh2Hant and reads response.data.zh2Hant.text.
        String convertType = toTraditional ? "zh2Hant" : "zh2Hans";
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            // Only the user token is sent; this service gets no app token header.
            headers.add("token", token);
            JSONObject body = new JSONObject().fluentPut("content", Collections.singletonMap("text", text))
                    .fluentPut("convertTypes", new String[]{convertType});
            JSONObject result = restTemplate.postForObject(envProperties.getTransUri() + TRANSLATE_API, new HttpEntity<>(body, headers), JSONObject.class);
            if (Objects.nonNull(result) && Objects.equals(200, result.getInteger("status"))) {
                // A missing response, data or type member throws a NullPointerException here,
                // which the catch turns into the local fallback.
                return result.getJSONObject("response").getJSONObject("data").getJSONObject(convertType).getString("text");
            }
        } catch (Exception e) {
            log.error("MicrosoftHelper.translateText is error", e);
        }
        // Reached after any failure as well as after a non-200 status.
        return toTraditional ? SystemLanguageUtils.toTraditional(text) : SystemLanguageUtils.toSimple(text);
    }
}
