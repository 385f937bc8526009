/*
 * Merges strings of the form key.field1,field2 that share a key into one string per key that holds
 * the union of their fields. Each item is split into a key and an ordered field set, the items are
 * grouped by key, and each group's sets are joined in the order fields first appear.
 */
package com.drarenor.athena.knowledgegraph.utils;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class FieldMergerUtils {

    public static List<String> mergeFields(List<String> data) {
        // Example: [a.x,y, b.z, a.y,w] gives a.x,y,w and b.z. groupingBy collects into a HashMap,
        // so the order of the returned strings does not follow the input order.
        return data.stream()
                .map(FieldMergerUtils::parseItem)
                .collect(Collectors.groupingBy(Map.Entry::getKey))
                .values().stream()
                .map(FieldMergerUtils::mergeEntries)
                .collect(Collectors.toList());
    }

    // 解析字符串为 key -> Set<fields>
    private static Map.Entry<String, Set<String>> parseItem(String item) {
        // The split happens at the first dot only, so any later dots stay in the field text. An
        // item with no dot makes parts[1] throw ArrayIndexOutOfBoundsException.
        String[] parts = item.split("\\.", 2);
        return new AbstractMap.SimpleEntry<>(parts[0], new LinkedHashSet<>(Arrays.asList(parts[1].split(","))));
    }

    // 合并多个 Set 为一个字符串
    private static String mergeEntries(List<Map.Entry<String, Set<String>>> entries) {
        Map.Entry<String, Set<String>> firstEntry = entries.get(0);
        // The LinkedHashSet drops repeated fields and keeps first-seen order, which is why y
        // appears once in the example. A group is never empty, so get(0) is always present.
        Set<String> mergedFields = new LinkedHashSet<>(firstEntry.getValue());
        for (int i = 1; i < entries.size(); i++) {
            mergedFields.addAll(entries.get(i).getValue());
        }
        return firstEntry.getKey() + "." + String.join(",", mergedFields);

    }
}
