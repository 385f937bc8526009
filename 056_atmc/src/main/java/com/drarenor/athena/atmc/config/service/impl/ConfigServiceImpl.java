/*
 * Answers configuration questions from the Spring Environment using keys under the atmc.config.
 * prefix. getConfigByName is the single read path, and the other two methods build on it.
 */
package com.drarenor.athena.atmc.config.service.impl;

import com.drarenor.athena.atmc.config.service.ConfigService;

import cn.hutool.json.JSONUtil;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * 运行配置：配置项在设置 atmc.config.&lt;名称&gt; 下，开关为 true/false，名单类配置为 JSON 数组或逗号分隔的值
 */
@Service
public class ConfigServiceImpl implements ConfigService {

    private static final String PREFIX = "atmc.config.";

    @Autowired
    private Environment environment;

    /**
     * 配置操作：operation 0 为查询 refKey 是否在配置项 item 的值中（开关以 "true" 查询）
     */
    @Override
    public Boolean operationConfig(String refKey, int operation, String item) {
        String value = getConfigByName(item, false);
        if (StringUtils.isBlank(value)) {
            return false;
        }
        // A value starting with [ is read as a JSON array and anything else is split on commas;
        // for "a, b" and refKey "b" the entries trim to a and b, so the result is true.
        List<String> values = value.trim().startsWith("[") ? JSONUtil.parseArray(value).toList(String.class) : Arrays.asList(value.split(","));
        // Comparison is exact and case-sensitive, so a null refKey never matches.
        return values.stream().anyMatch(v -> StringUtils.trim(v).equals(refKey));
    }

    /**
     * 设置每次读取时即取当前值，hardQuery 与否取到的相同
     */
    @Override
    public String getConfigByName(String name, Boolean hardQuery) {
        return environment.getProperty(PREFIX + name);
    }

    @Override
    public boolean existConfig(String name) {
        return StringUtils.isNotBlank(getConfigByName(name, false));
    }
}
