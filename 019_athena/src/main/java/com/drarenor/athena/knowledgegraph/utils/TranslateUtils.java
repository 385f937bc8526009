package com.drarenor.athena.knowledgegraph.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.luhuiguo.chinese.ChineseUtils;

import org.springframework.stereotype.Component;

/**
 * Turns simplified Chinese content into traditional Chinese (zh_TW) text.
 */
@Component
public class TranslateUtils {

    public String translateContent(Object content) throws DWBusinessException {
        return translateContentToTw(content);
    }

    public String translateContentToTw(Object content) {
        if (content == null) {
            return null;
        }
        String text = content instanceof String ? (String) content
                : JSON.toJSONString(content, SerializerFeature.DisableCircularReferenceDetect);
        return ChineseUtils.toTraditional(text);
    }

    public Object translateSmartDataContent(Object content) {
        if (content == null || content instanceof String) {
            return translateContentToTw(content);
        }
        return JSON.parse(translateContentToTw(content));
    }
}
