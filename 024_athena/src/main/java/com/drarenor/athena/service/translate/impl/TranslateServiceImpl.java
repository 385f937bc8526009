/*
 * Converts simplified Chinese text by posting it to the translate service at rest-url.trans. It
 * falls back to the input text whenever a conversion cannot be done.
 */
package com.drarenor.athena.service.translate.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.service.translate.TranslateService;

import java.util.Collections;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Service
public class TranslateServiceImpl implements TranslateService {

    private static final String TRANSLATE_API = "/restful/service/translater/IDWTranslateService/translate";

    @Value("${rest-url.trans:}")
    private String transUri;

    private final RestTemplate restTemplate = new RestTemplate();

    @Override
    public String getTranslateLocale(String text, String locale) {
        String convertType;
        // Only zh_TW (zh2Hant) and en_US (zh2En) are handled. Any other locale, null included,
        // returns the text unchanged before any call.
        if ("zh_TW".equals(locale)) {
            convertType = "zh2Hant";
        } else if ("en_US".equals(locale)) {
            convertType = "zh2En";
        } else {
            return text;
        }
        // A blank text, or an unset service address, also skips the call.
        if (StringUtils.isBlank(text) || StringUtils.isBlank(transUri)) {
            return text;
        }
        try {
            JSONObject req = new JSONObject();
            // The body is {content:{text:...}, convertTypes:[type]}, and the reply is read at
            // response.data.<type>.text, for example response.data.zh2En.text.
            req.put("content", Collections.singletonMap("text", text));
            req.put("convertTypes", Collections.singletonList(convertType));
            // A failed request, or a missing level in the reply, throws into the catch, which logs
            // a warning and returns the original text.
            JSONObject resp = restTemplate.postForObject(transUri + TRANSLATE_API, req, JSONObject.class);
            String result = resp.getJSONObject("response").getJSONObject("data").getJSONObject(convertType).getString("text");
            return StringUtils.isNotBlank(result) ? result : text;
        } catch (Exception e) {
            log.warn("translate text error, text:{}, locale:{}", text, locale, e);
            return text;
        }
    }
}
