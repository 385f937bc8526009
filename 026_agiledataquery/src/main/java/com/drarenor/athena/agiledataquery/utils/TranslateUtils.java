/*
 * Wraps content as {data: content} for TranslateService.translateCustom and unwraps the answer,
 * found under zh2Hant or at the top level. Null content, any locale other than zh_TW, an answer
 * without data or an IOException returns the content unchanged.
 */
package com.drarenor.athena.agiledataquery.utils;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.synonym.service.TranslateService;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Turns content into traditional Chinese through the translater when the caller's locale is zh_TW.
 */
@Component
public class TranslateUtils {

    private static final Logger log = LoggerFactory.getLogger(TranslateUtils.class);

    @Autowired
    private TranslateService translateService;

    public Object translateSmartDataContent(Object content) {
        // The locale comes from the request header with zh_CN as default, so a request without the
        // header is never translated.
        if (content == null || !"zh_TW".equals(AthenaUtils.getCurrentLocale())) {
            return content;
        }
        JSONObject param = new JSONObject();
        param.put("data", content);
        try {
            JSONObject result = translateService.translateCustom(param);
            JSONObject translated = result.containsKey("zh2Hant") ? result.getJSONObject("zh2Hant") : result;
            return translated.containsKey("data") ? translated.get("data") : content;
        } catch (IOException e) {
            log.error("translate content failed", e);
            return content;
        }
    }
}
