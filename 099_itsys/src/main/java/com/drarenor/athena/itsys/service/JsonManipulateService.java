/*
 * Sorts a list of JSON-like maps by one attribute and leaves the input list untouched.
 * sortJsonArrayByAttribute copies the list and sorts the copy with compareValues, which orders
 * numbers by value, puts numbers before other values and compares everything else as text.
 */
package com.drarenor.athena.itsys.service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class JsonManipulateService {

    /**
     * 按属性值排序, pDescending 为 true 时由大到小; 没有该属性的排在最后
     */
    public List<Map<String, Object>> sortJsonArrayByAttribute(List<Map<String, Object>> pArray, String pAttribute, boolean pDescending) {
        Comparator<Object> valueOrder = JsonManipulateService::compareValues;
        // nullsLast wraps the order after any reversal, so maps that lack the attribute stay at
        // the end even when descending; e.g. values 3, "a", 10, null give 3, 10, "a", null
        // ascending and "a", 10, 3, null descending.
        Comparator<Map<String, Object>> comparator = Comparator.comparing(node -> node.get(pAttribute),
                Comparator.nullsLast(pDescending ? valueOrder.reversed() : valueOrder));
        List<Map<String, Object>> tSorted = new ArrayList<>(pArray);
        tSorted.sort(comparator);
        return tSorted;
    }

    private static int compareValues(Object pLeft, Object pRight) {
        boolean tLeftNum = pLeft instanceof Number;
        boolean tRightNum = pRight instanceof Number;
        if (tLeftNum && tRightNum) {
            // Comparing as double makes Integer 2 and Double 2.0 equal.
            return Double.compare(((Number) pLeft).doubleValue(), ((Number) pRight).doubleValue());
        }
        if (tLeftNum != tRightNum) {
            return tLeftNum ? -1 : 1;
        }
        return String.valueOf(pLeft).compareTo(String.valueOf(pRight));
    }
}
