/*
 * Sets a tag definition's name to its title entry for the given locale. For example, title {en:
 * Qty} with locale en gives the name Qty. A null definition, an empty locale, a null title or an
 * empty entry leaves the name unchanged.
 */
package com.drarenor.athena.uibot.tag.lang;

import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 标签多语言处理: 按语别取 title 中的名称
 */
public class LangProcess {

    public static void dealLang(TagDefinition tagDefinition, String locale) {
        if (tagDefinition == null || StringUtils.isEmpty(locale)) {
            return;
        }
        Map<String, String> title = tagDefinition.getTitle();
        if (title != null && StringUtils.isNotEmpty(title.get(locale))) {
            tagDefinition.setName(title.get(locale));
        }
    }
}
