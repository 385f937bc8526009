/*
 * Maps the locale to a conversion type and checks the cache under a key built from that type and
 * the text. Only on a cache miss does it post the text to the translate endpoint. A non-blank
 * result is cached, and every other outcome returns the input unchanged.
 */
package com.drarenor.athena.semc.proxy.trans.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.semc.env.EnvProperties;
import com.drarenor.athena.semc.proxy.trans.service.TranslateService;
import com.drarenor.athena.semc.service.cache.ICacheService;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import lombok.RequiredArgsConstructor;

/**
 * Translates simplified Chinese texts to the locale of the request through the DW translate
 * service (rest-url.trans); results are cached for a day and the original text is kept when the
 * service fails.
 */
@Service
@RequiredArgsConstructor
public class TranslateServiceImpl implements TranslateService {

    private static final Logger log = LoggerFactory.getLogger(TranslateServiceImpl.class);

    private static final String TRANSLATE_API = "/restful/service/translater/IDWTranslateService/translate";

    private final EnvProperties envProperties;

    private final RestTemplate restTemplate;

    private final ICacheService cacheService;

    @Override
    public String translateTextCache(String text, String locale) {
        if (StringUtils.isBlank(text)) {
            return text;
        }
        // A blank locale falls back to the request locale's toString form, such as zh_TW or en_US.
        String lang = StringUtils.isBlank(locale) ? LocaleContextHolder.getLocale().toString() : locale;
        String convertType;
        // Only zh_TW and en_US are translated. Any other locale, including zh_CN, returns the text
        // as is without touching the cache.
        if (Locale.TRADITIONAL_CHINESE.toString().equals(lang)) {
            convertType = "zh2Hant";
        } else if (Locale.US.toString().equals(lang)) {
            convertType = "zh2En";
        } else {
            return text;
        }
        // The key includes the conversion type, so a text cached for English never answers a
        // traditional Chinese request.
        String cacheKey = "trans:" + convertType + ":" + text;
        String cached = cacheService.getValue(cacheKey);
        if (cached != null) {
            return cached;
        }
        try {
            JSONObject req = new JSONObject();
            req.put("content", Collections.singletonMap("text", text));
            req.put("convertTypes", Collections.singletonList(convertType));
            JSONObject resp = restTemplate.postForObject(envProperties.getTransUri() + TRANSLATE_API, req, JSONObject.class);
            // The result is read from response.data.<convertType>.text. A missing level throws,
            // and the catch below handles it.
            String result = resp.getJSONObject("response").getJSONObject("data").getJSONObject(convertType).getString("text");
            // Blank translations are not cached, so the next call asks the service again.
            if (StringUtils.isNotBlank(result)) {
                cacheService.cache(cacheKey, result, Duration.ofDays(1));
                return result;
            }
        } catch (Exception e) {
            log.warn("translate text error, text:{}, locale:{}", text, lang, e);
        }
        return text;
    }
}
