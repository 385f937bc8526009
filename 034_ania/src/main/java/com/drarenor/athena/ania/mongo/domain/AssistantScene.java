/*
 * Holds an assistant scene as a Mongo document in assistantScene, with Lombok generating
 * accessors, builder and constructors; getSceneName looks up a per-language name in lang and falls
 * back to name.
 */
package com.drarenor.athena.ania.mongo.domain;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import org.apache.commons.collections4.MapUtils;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 助理场景
 */
@Data
@Document("assistantScene")
@Builder
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class AssistantScene {
    @Id
    private String id;
    private String assistantCode;
    private String code;
    private String name;
    private String description;
    private Map<String, Map<String, Object>> assistantEvent;
    private List<Map> element_metadata;
    private Boolean top;
    private List<String> inspirationPhrase;
    /**
     * 多语言内容，按字段名（如 name）再按语言名取值
     */
    private Map<String, Map<String, Object>> lang;
    private String version;
    private String tenantId;
    private String accid;

    /**
     * 知识库参数
     */
    private JSONObject knowledgeBase;
    private JSONObject publicIdentity;
    /**
     * 类型
     */
    private Integer type;
    /**
     * 数据指标
     */
    private JSONObject dataMetric;
    /**
     * 助理场景顺序
     */
    private Integer sort;

    /**
     * 取指定语言的场景名称，没有时返回默认名称
     */
    public String getSceneName(String langName) {
        // A null lang would throw on containsKey, and a lang with no name entry has no
        // translations to look up.
        if (Objects.nonNull(lang) && lang.containsKey("name")) {
            Map<String, Object> sceneNameMap = lang.get("name");
            // MapUtils.getString falls back to name when sceneNameMap is null or has no value for
            // langName; for example, {en_US: Sales} with en_US gives Sales, while fr gives name.
            return MapUtils.getString(sceneNameMap, langName, name);
        }
        return name;
    }
}
