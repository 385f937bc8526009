/*
 * Two mechanism parameter types, each with a display name and its own per-language name map. With
 * the OBJECT shape, Jackson writes each constant as an object built from its getters and reads one
 * back from the "value" property through the creator. toList converts every constant into a Map
 * through that same object form.
 */
package com.drarenor.athena.knowledgegraph.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * 机制参数类型
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum MechanismParameterTypeEnum implements IOption<String> {
    //自定义
    CUSTOMIZE("自定义") {
        // Builds a new inner map on each call and wraps it under the single key "name" in an
        // immutable outer map; the inner map stays mutable.
        @Override
        public Map<String, Object> getLang() {
            Map<String, String> map = new HashMap<>();
            map.put("en", "自定义");
            map.put("zh_CN", "自定义");
            map.put("zh_TW", "自定義");
            return ImmutableMap.of("name", map);
        }
    },
    //机制参数
    MECHANISM_PARAMETER("机制参数") {
        @Override
        public Map<String, Object> getLang() {
            Map<String, String> map = new HashMap<>();
            map.put("en", "机制参数");
            map.put("zh_CN", "机制参数");
            map.put("zh_TW", "機制參數");
            return ImmutableMap.of("name", map);
        }
    };

    /**
     * Display name passed to the constructor and returned by getName; distinct from name(), the
     * constant identifier.
     */
    private String name;

    MechanismParameterTypeEnum(String name) {
        this.name = name;
    }

    /**
     * Null or empty input gives null; any other string must match a constant name exactly, e.g.
     * "CUSTOMIZE", or Enum.valueOf throws IllegalArgumentException.
     */
    @JsonCreator
    public static MechanismParameterTypeEnum value(@JsonProperty("value") String value) {
        return StringUtils.isEmpty(value) ? null : Enum.valueOf(MechanismParameterTypeEnum.class, value);
    }

    /**
     * Returns the constant identifier, not the display name, so a serialized value feeds straight
     * back into the creator above.
     */
    public String getValue() {
        return this.name();
    }

    /**
     * Each constant supplies its own body for this method.
     */
    public abstract Map<String, Object> getLang();

    /**
     * Creates a fresh ObjectMapper on each call; each constant becomes a map of its getter values,
     * such as value "CUSTOMIZE", in declaration order.
     */
    public static List<Map> toList() {
        ObjectMapper om = new ObjectMapper();
        return Arrays.stream(MechanismParameterTypeEnum.values()).map(res -> om.convertValue(res, Map.class)).collect(Collectors.toList());
    }

    public String getName() {
        return name;
    }

}
