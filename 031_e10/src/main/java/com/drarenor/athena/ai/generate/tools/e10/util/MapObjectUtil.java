/*
 * Splits a map into smaller maps of at most groupSize entries each, with a main method
 * demonstrating it.
 */
package com.drarenor.athena.ai.generate.tools.e10.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class MapObjectUtil {


    // 按每组 groupSize 个 Key 将 Map 拆分为多个 Map
    public static <K, V> List<Map<K, V>> groupMapByKeyCountWithStreams(Map<K, V> originalMap, int groupSize) {
        // When there is nothing to split, this returns an empty list; a zero size would otherwise
        // divide by zero below.
        if (originalMap == null || originalMap.isEmpty() || groupSize <= 0) {
            return Collections.emptyList();
        }

        List<Map.Entry<K, V>> entries = new ArrayList<>(originalMap.entrySet());
        // Each index divided by groupSize picks the bucket: with size 5, indices 0–4 form chunk 0
        // and 5–9 form chunk 1, and toMap rebuilds each chunk without promising any order.
        return IntStream.range(0, entries.size())
                .boxed()
                .collect(Collectors.groupingBy(index -> index / groupSize))
                .values()
                .stream()
                .map(indices -> indices.stream()
                        .map(entries::get)
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)))
                .collect(Collectors.toList());
    }

    public static void main(String[] args) {
        // 创建测试数据
        Map<String, Integer> originalMap = new LinkedHashMap<>();
        // Keys from successive char codes are distinct, so all 100 entries survive and a size of 5
        // gives 20 maps.
        for (int i = 0; i < 100; i++) {
            char key = (char) (65 + i);
            originalMap.put(String.valueOf(key), i + 1);
        }

        System.out.println("原始 Map: " + originalMap);

        // 分组
        List<Map<String, Integer>> maps = groupMapByKeyCountWithStreams(originalMap, 5);

        System.out.println(maps);
    }
}
