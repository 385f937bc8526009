/*
 * Converts outline categories, task tags and version-2 word requests into the response, theme-map
 * and request objects used elsewhere, using static methods only. Category names may be plain text
 * or a JSON map of locale to text, and are resolved against the current request locale. The
 * simplified category list reuses the full conversion and then copies matching properties into the
 * smaller response type.
 */
package com.drarenor.athena.uibot.designering.service.convert;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.TypeReference;
import cn.hutool.json.JSONUtil;

import com.drarenor.athena.uibot.domain.word.RotCategory;
import com.drarenor.athena.uibot.domain.word.WordTaskTag;
import com.drarenor.athena.uibot.param.req.WordRequest;
import com.drarenor.athena.uibot.param.req.WordRequestV2;
import com.drarenor.athena.uibot.param.resp.NameCodeResponse;
import com.drarenor.athena.uibot.param.resp.WordCategoryResponse;
import com.drarenor.athena.uibot.support.thememap.domain.ThemeMapTag;
import com.drarenor.athena.uibot.util.TagUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.springframework.context.i18n.LocaleContextHolder;

public class WordConvert {

    /**
     * Private so the class is used only through its static methods.
     */
    private WordConvert() {

    }

    /**
     * 转换SimplifyCategory
     *
     * @param rotCategoryList 大纲类别列表
     * @return List<NameCodeResponse> 简化大纲类别列表
     */
    public static List<NameCodeResponse> convertCategorySimplify(List<RotCategory> rotCategoryList) {
        // Hutool's copyToList builds one NameCodeResponse per WordCategoryResponse by copying
        // properties with the same names, so any localisation done in convertCategory carries
        // over.
        return BeanUtil.copyToList(WordConvert.convertCategory(rotCategoryList), NameCodeResponse.class);
    }

    /**
     * 转换Category
     *
     * @param rotCategoryList 大纲类别列表
     * @return List<WordCategoryResponse> 大纲类别列表响应
     */
    public static List<WordCategoryResponse> convertCategory(List<RotCategory> rotCategoryList) {
        // Builds one response per input category, in input order; an empty input gives an empty
        // list.
        List<WordCategoryResponse> result = Lists.newArrayList();
        for (RotCategory rotCategory : rotCategoryList) {

            String name = rotCategory.getName();
            Map<String, String> nameLangMap = Maps.newHashMap();
            // A JSON name is parsed as a locale-to-text map and resolved. A plain name is kept as
            // is, and nameLang stays an empty map.
            if (JSONUtil.isTypeJSON(name)) {
                nameLangMap = JSONUtil.toBean(name, new TypeReference<Map<String, String>>() {
                }, false);
                String locale = LocaleContextHolder.getLocale().toString();
                // The locale string is compared as Locale.toString() renders it, such as "en_US".
                // For {"zh_CN":"甲","en_US":"B"} with locale en_US the name is "B". With locale
                // fr_FR it falls back to whichever value the HashMap yields first, and an empty
                // map gives "".
                name = nameLangMap.getOrDefault(locale, nameLangMap.values().stream().findFirst().orElse(""));

            }
            result.add(
                    WordCategoryResponse.builder()
                            .parentCode(rotCategory.getParentCode())
                            .code(rotCategory.getCode())
                            .name(name)
                            .nameLang(nameLangMap)
                            .level(rotCategory.getLevel())
                            .build()
            );
        }
        return result;
    }

    /**
     * 对象转换
     *
     * @param taskTagList 关联大纲标签列表
     * @return List<ThemeMapTag> 可视化映射标签列表
     */
    public static List<ThemeMapTag> convertTaskTag(List<WordTaskTag> taskTagList) {
        List<ThemeMapTag> tagList = Lists.newArrayList();
        for (WordTaskTag wordTaskTag : taskTagList) {
            ThemeMapTag tag = new ThemeMapTag();
            tag.setId(wordTaskTag.getTagId());
            // The stored tag code is passed through TagUtil.getTagCodePure before being set; id,
            // name and category are copied unchanged.
            tag.setCode(TagUtil.getTagCodePure(wordTaskTag.getTagCode()));
            tag.setName(wordTaskTag.getTagName());
            tag.setCategory(wordTaskTag.getTagCategory());
            tagList.add(tag);
        }
        return tagList;
    }

    public static WordRequest convertFromV2(WordRequestV2 wordRequestV2) {
        // Properties with matching names are copied first. The single task code then becomes a
        // one-element task list, and fields is set directly from the V2 request after the copy.
        WordRequest wordRequest = BeanUtil.copyProperties(wordRequestV2, WordRequest.class);
        wordRequest.setTask(Lists.newArrayList(wordRequestV2.getTaskCode()));
        wordRequest.setFields(wordRequestV2.getFields());
        return wordRequest;
    }



}
