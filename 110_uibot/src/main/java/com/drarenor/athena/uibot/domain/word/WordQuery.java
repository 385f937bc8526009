/*
 * Plain data object describing a word-matching rule; Lombok @Data generates getters, setters,
 * equals, hashCode and toString over every field.
 */
package com.drarenor.athena.uibot.domain.word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class WordQuery {
    private String pattern;
    /**
     * 可用产品线范围
     */
    private List<String> product;
    /**
     * 触发字眼
     */
    private List<String> acCodes = new ArrayList<>();
    /**
     * 启用的触发字眼
     */
    private List<String> enabledAcCodes = new ArrayList<>();
    /**
     * 禁用的触发字眼
     */
    private List<String> disabledAcCodes = new ArrayList<>();
    /**
     * 输出字眼
     * 输出字眼代码，例：产品数量
     */
    private List<String> fields;
    /**
     * 存取的键值对
     * key:哪个字眼取值
     * value:取值路径
     */
    private Map<String, List<String>> observers = new HashMap<>();
    /**
     * product, fields and categories start as null, unlike the lists initialized to empty, so code
     * reading them must check for null first.
     */
    private List<String> categories;
    private String relationType;
    /**
     * 该租户可看见该条字眼匹配规则
     */
    private List<String> tenants = new ArrayList<>();


}
