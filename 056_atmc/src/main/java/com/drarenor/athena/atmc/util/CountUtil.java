/*
 * Keeps a running integer count per string key. add inserts a missing key with the given amount,
 * and combine adds another counter's counts into this one.
 */
package com.drarenor.athena.atmc.util;

import com.alibaba.nacos.common.utils.MapUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CountUtil {

    private final Map<String, Integer> countMap = new HashMap<>();

    /**
     * 每次加1
     */
    public void add(String key) {
        add(key, 1);
    }

    /**
     * 增减num
     */
    public void add(String key, int num) {
        // A negative num lowers a count; keys are never removed, even when a count reaches zero.
        if (countMap.containsKey(key)) {
            countMap.put(key, countMap.get(key) + num);
        } else {
            countMap.put(key, num);
        }
    }

    public Map<String, Integer> getAllCounts() {
        // Returns the internal map itself, so callers see later counts and can change them.
        return countMap;
    }

    /**
     * 合并
     */
    public void combine(CountUtil countUtil) {
        if (Objects.nonNull(countUtil) && MapUtils.isNotEmpty(countUtil.getAllCounts())) {
            countUtil.getAllCounts().forEach(this::add);

        }
    }
}
