/*
 * Maps short operator names to boolean predicates, which a static initializer fills once and
 * getOperatorFunction hands out by name. Callers apply the function they get to varargs operands:
 * and/or take booleans, the comparisons take two values compared through their string form, and
 * in/nin take a value and a List. The in and nin entries call the eq entry through this shared map
 * at apply time, so eq must stay registered.
 */
package com.drarenor.athena.executionengine.trans.operator;

import com.drarenor.athena.executionengine.util.RegexUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class OperatorFactory {

    /**
     * Written only by the static block below; the lambdas read it again on each in/nin call.
     */
    private static Map<String,OperatorFunction<Object>> FUNCTION_MAP = new HashMap<>();

    static {
        // Every operand must be a Boolean, or the cast fails, but operands after the first false
        // are never cast. An empty array returns true.
        FUNCTION_MAP.put("and",objects -> {
            for (Object obj : objects) {
                boolean isMatch = (boolean)obj;
                if(!isMatch) return isMatch;
            }
            return true;
        });

        // String.valueOf turns a null operand into the text "null", which is not blank, so only
        // empty or whitespace text gives false here, even when both sides are blank.
        FUNCTION_MAP.put("eq",objects -> {
            String origin = String.valueOf(objects[0]);
            String target = String.valueOf(objects[1]);
            if(StringUtils.isBlank(origin) || StringUtils.isBlank(target)) {
                return false;
            } else {
                // When RegexUtil accepts both texts, they compare by numeric value, so "2.50" and
                // "2.5" are equal; otherwise they must match exactly as text.
                if(RegexUtil.isNumber(origin) && RegexUtil.isNumber(target)) {
                    BigDecimal originDecimal = new BigDecimal(String.valueOf(objects[0]));
                    BigDecimal targetDecimal = new BigDecimal(String.valueOf(objects[1]));
                    return originDecimal.compareTo(targetDecimal) == 0;
                } else {
                    return String.valueOf(objects[0]).equals(String.valueOf(objects[1]));
                }
            }
        });

        // gte, gt, lte and lt skip the blank and number checks, so any text BigDecimal cannot
        // parse, including "null", throws NumberFormatException. For example, "10" gt "9.5"
        // compares 10 with 9.5 and returns true.
        FUNCTION_MAP.put("gte",objects -> {
            BigDecimal originDecimal = new BigDecimal(String.valueOf(objects[0]));
            BigDecimal targetDecimal = new BigDecimal(String.valueOf(objects[1]));
            return originDecimal.compareTo(targetDecimal) >= 0;
        });

        FUNCTION_MAP.put("gt",objects -> {
            BigDecimal originDecimal = new BigDecimal(String.valueOf(objects[0]));
            BigDecimal targetDecimal = new BigDecimal(String.valueOf(objects[1]));
            return originDecimal.compareTo(targetDecimal) > 0;
        });

        FUNCTION_MAP.put("lte",objects -> {
            BigDecimal originDecimal = new BigDecimal(String.valueOf(objects[0]));
            BigDecimal targetDecimal = new BigDecimal(String.valueOf(objects[1]));
            return originDecimal.compareTo(targetDecimal) <= 0;
        });

        FUNCTION_MAP.put("lt",objects -> {
            BigDecimal originDecimal = new BigDecimal(String.valueOf(objects[0]));
            BigDecimal targetDecimal = new BigDecimal(String.valueOf(objects[1]));
            return originDecimal.compareTo(targetDecimal) < 0;
        });

        // Blank input also returns false here, so neq is not the negation of eq for blank
        // operands.
        FUNCTION_MAP.put("neq",objects -> {
            String origin = String.valueOf(objects[0]);
            String target = String.valueOf(objects[1]);
            if(StringUtils.isBlank(origin) || StringUtils.isBlank(target)) {
                return false;
            }else {
                if(RegexUtil.isNumber(origin) && RegexUtil.isNumber(target)) {
                    BigDecimal originDecimal = new BigDecimal(String.valueOf(objects[0]));
                    BigDecimal targetDecimal = new BigDecimal(String.valueOf(objects[1]));
                    return originDecimal.compareTo(targetDecimal) != 0;
                } else {
                    return !String.valueOf(objects[0]).equals(String.valueOf(objects[1]));
                }
            }
        });

        // Returns at the first true, and an empty array returns false.
        FUNCTION_MAP.put("or",objects -> {
            for (Object obj : objects) {
                boolean isMatch = (boolean)obj;
                if(isMatch) return true;
            }
            return false;
        });

        // pm, sm and fm use isEmpty rather than isBlank, so whitespace operands are still tested.
        // For example, value "abc" with prefix "ab" returns true.
        FUNCTION_MAP.put("pm",objects -> {
            String value = String.valueOf(objects[0]);
            String prefix = String.valueOf(objects[1]);
            if(StringUtils.isEmpty(value) || StringUtils.isEmpty(prefix)) {
                return false;
            }else {
                return value.startsWith(prefix);
            }
        });
        FUNCTION_MAP.put("sm",objects -> {
            String value = String.valueOf(objects[0]);
            String suffix = String.valueOf(objects[1]);
            if(StringUtils.isEmpty(value) || StringUtils.isEmpty(suffix)) {
                return false;
            } else {
                return value.endsWith(suffix);
            }
        });

        FUNCTION_MAP.put("fm",objects -> {
            String value = String.valueOf(objects[0]);
            String key = String.valueOf(objects[1]);
            if(StringUtils.isEmpty(value) || StringUtils.isEmpty(key)) {
                return false;
            } else {
                return value.contains(key);
            }
        });

        // objects[1] must be a List; any other type fails the cast.
        FUNCTION_MAP.put("in",objects -> {
            Object value = objects[0];
            List<Object> collections = (List<Object>)objects[1];
            // Membership uses equals and hashCode with no conversion; an item of another type
            // still matches where eq finds it equal, so the Integer 1 matches the String "1", the
            // Long 1 and the BigDecimal 1.0 by value.
            Set<Object> set = new HashSet<>(collections);
            // The exact hash lookup runs first, and each element is then tried through eq.
            return set.contains(value) || set.stream().anyMatch(v -> FUNCTION_MAP.get("eq").apply(value, v));
        });

        // Returns the negation of the same test that in uses, element by element.
        FUNCTION_MAP.put("nin",objects -> {
            Object value = objects[0];
            List<Object> collections = (List<Object>)objects[1];
            Set<Object> set = new HashSet<>(collections);
            return !(set.contains(value) || set.stream().anyMatch(v -> FUNCTION_MAP.get("eq").apply(value, v)));
        });
    }

    /**
     * Returns null for a name that is not registered, and the result is a raw type.
     */
    public static OperatorFunction getOperatorFunction(String type) {
        return FUNCTION_MAP.get(type);
    }

    @FunctionalInterface
    public interface OperatorFunction<T> {
        /**
         * Takes its operands as varargs; each entry reads them by position.
         */
        boolean apply(T... args);
    }
}
