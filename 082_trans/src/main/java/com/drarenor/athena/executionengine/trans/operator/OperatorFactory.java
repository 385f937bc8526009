/*
 * Keeps a static table from operator names to boolean predicates over varargs operands, and
 * getOperatorFunction looks one up by name. Comparison operators read the first two arguments,
 * while and/or fold over every argument. eq and neq compare as BigDecimal when both sides look
 * numeric and as text otherwise. in and nin convert the list to the left operand's type through
 * castToType and fall back to eq. The table is filled once, in the static block, and only read
 * after that.
 */
package com.drarenor.athena.executionengine.trans.operator;

import com.drarenor.athena.executionengine.trans.util.RegexUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class OperatorFactory {

    @FunctionalInterface
    public interface OperatorFunction<T> {
        /**
         * Each operator reads its operands from args; and/or require every element to be a
         * Boolean, so another type throws ClassCastException and a null throws
         * NullPointerException on unboxing.
         */
        boolean apply(T... args);
    }

    /**
     * Filled only by the static block below; getOperatorFunction and the in/nin lambdas, which
     * call eq through it, are its readers.
     */
    private static Map<String,OperatorFunction<Object>> FUNCTION_MAP = new HashMap<>();

    static {
        // Stops at the first false; with no arguments the loop never runs and the result is true.
        FUNCTION_MAP.put("and",objects -> {
            for(Object o:objects){
                boolean isMatch = (boolean) o;
                if(!isMatch) return isMatch;
            }
            return true;
        });
        // A null operand becomes the text "null", which is not blank, so it is compared as that
        // text rather than treated as empty.
        FUNCTION_MAP.put("eq",objects -> {
            String origin = String.valueOf(objects[0]);
            String target = String.valueOf(objects[1]);
            //源頭與目標值都不為空則去判斷
            if(!StringUtils.isBlank(origin) && !StringUtils.isBlank(target)){
                //都是數字，轉換為大浮點型别判断大小
                if(RegexUtil.isNumber(origin) && RegexUtil.isNumber(target)) {
                    // compareTo ignores scale, so when RegexUtil.isNumber accepts both, "1.0" and
                    // "1.00" are equal here although their strings differ.
                    BigDecimal originDecimal = new BigDecimal(String.valueOf(objects[0]));
                    BigDecimal targetDecimal = new BigDecimal(String.valueOf(objects[1]));
                    return originDecimal.compareTo(targetDecimal) == 0;
                }
                //非數字按照字符串比對
                return String.valueOf(objects[0]).equals(String.valueOf(objects[1]));
            }
            //任一為空則直接false
            return false;
        });
        // No blank or numeric check is made, so either operand must parse as a BigDecimal; text
        // such as "abc", or a null turned into "null", throws NumberFormatException, as in gt, lte
        // and lt.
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
        // A blank operand yields false, as in eq, so neq is not the negation of eq there: ""
        // against "x" is false under both.
        FUNCTION_MAP.put("neq",objects -> {
            String origin = String.valueOf(objects[0]);
            String target = String.valueOf(objects[1]);
            //源頭與目標值都不為空則去判斷
            if(!StringUtils.isBlank(origin) && !StringUtils.isBlank(target)){
                //都是數字，轉換為大浮點型别判断大小
                if(RegexUtil.isNumber(origin) && RegexUtil.isNumber(target)) {
                    BigDecimal originDecimal = new BigDecimal(String.valueOf(objects[0]));
                    BigDecimal targetDecimal = new BigDecimal(String.valueOf(objects[1]));
                    return originDecimal.compareTo(targetDecimal) != 0;
                }
                //非數字按照字符串比對
                return !String.valueOf(objects[0]).equals(String.valueOf(objects[1]));
            }
            //任一為空則直接false
            return false;
        });
        // Returns true at the first true; with no arguments the result is false.
        FUNCTION_MAP.put("or",objects -> {
            for(Object o:objects){
                boolean isMatch = (boolean) o;
                if(isMatch) return true;
            }
            return false;
        });
        // The operand must start with the second argument; isEmpty, not isBlank, is used, so a
        // prefix of " " still takes part in the match.
        FUNCTION_MAP.put("pm",objects -> {
            String value = String.valueOf(objects[0]);
            String prefix = String.valueOf(objects[1]);
            if(!StringUtils.isEmpty(value) && !StringUtils.isEmpty(prefix)){
                return value.startsWith(prefix);
            }else{
                return false;
            }
        });
        // Same empty-check rule as the prefix operator, but the operand must end with the second
        // argument.
        FUNCTION_MAP.put("sm",objects -> {
            String value = String.valueOf(objects[0]);
            String prefix = String.valueOf(objects[1]);
            if(!StringUtils.isEmpty(value) && !StringUtils.isEmpty(prefix)){
                return value.endsWith(prefix);
            }else{
                return false;
            }
        });
        // True when the second argument occurs anywhere in the operand text, for example "abcde"
        // with "cd".
        FUNCTION_MAP.put("fm",objects -> {
            String value = String.valueOf(objects[0]);
            String key = String.valueOf(objects[1]);
            if(!StringUtils.isEmpty(value) && !StringUtils.isEmpty(key)){
                return value.contains(key);
            }else{
                return false;
            }
        });

        FUNCTION_MAP.put("in",objects -> {
            Object left = objects[0];
            // The second operand must be a List or this cast throws ClassCastException.
            List<?> right = (List<?>) objects[1];

            if (left == null || right == null) return false;

            // 统一类型转换（自动适配类型）
            Class<?> targetType = left.getClass();
            // The list is converted to the left operand's type, so ["1","2"] holds Integer 1; an
            // item left in another type still matches where eq finds it equal (a BigDecimal 4 and
            // an Integer 4 or "4" by value).
            Set<Object> normalizedSet = right.stream()
                    .map(v -> castToType(v, targetType))
                    .collect(Collectors.toSet());

            // The set lookup relies on equals and hashCode; only when it misses does anyMatch pass
            // each converted item to eq.
            return normalizedSet.contains(left) || normalizedSet.stream().anyMatch(v -> FUNCTION_MAP.get("eq").apply(left, v));
        });


        // Same conversion and matching as in, negated, but a null operand or list still yields
        // false, so in and nin can both be false.
        FUNCTION_MAP.put("nin",objects -> {
            Object left = objects[0];
            List<?> right = (List<?>) objects[1];

            if (left == null || right == null) return false;

            // 统一类型转换（自动适配类型）
            Class<?> targetType = left.getClass();
            Set<Object> normalizedSet = right.stream()
                    .map(v -> castToType(v, targetType))
                    .collect(Collectors.toSet());

            return !(normalizedSet.contains(left) || normalizedSet.stream().anyMatch(v -> FUNCTION_MAP.get("eq").apply(left, v)));
        });

        // Only the first argument is checked; any further ones are ignored, as in is_not_null.
        FUNCTION_MAP.put("is_null",objects -> {return objects[0] == null;});

        FUNCTION_MAP.put("is_not_null",objects -> {return objects[0] != null;});
    }

    /**
     * Converts one list item to the left operand's class: for example, "12" with Integer gives 12,
     * and 3 with String gives "3". "3.5" with Integer throws NumberFormatException from
     * Integer.valueOf. Other Number subclasses such as BigDecimal, and any other target type, get
     * the value back unchanged.
     */
    private static Object castToType(Object value, Class<?> targetType) {
        if (value == null) return null;

        // 如果已经是目标类型，直接返回
        if (targetType.isInstance(value)) {
            return value;
        }

        String str = value.toString();

        // 处理数值类型转换
        if (Number.class.isAssignableFrom(targetType)) {
            if (targetType == Integer.class) return Integer.valueOf(str);
            if (targetType == Long.class) return Long.valueOf(str);
            if (targetType == Double.class) return Double.valueOf(str);
        }

        // 处理字符串
        if (targetType == String.class) {
            return str;
        }

        // 其他类型默认原样返回（或可扩展）
        return value;
    }

    /**
     * Returns null for a name not in the table, so callers must check before calling apply.
     */
    public static OperatorFunction getOperatorFunction(String type){
        return FUNCTION_MAP.get(type);
    }




}
