/*
 * Static helpers for dotted path strings such as TABLE.COLUMN.Parent chains, plus a numeric check.
 * splitString breaks a path into segments, keeping each segment together with the Parent markers
 * that follow it. getAfterFirstDot, getLastTwoPositionsOptimized and reverseDotSeparated cut or
 * reorder segments by dot position, and getParent returns the neighbour of a value in a list. The
 * methods keep no state and do not depend on each other; main prints splitString results for four
 * sample paths.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.query.utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class StringBusinessUtil {

    /**
     * <h3>按点分割字符串，特殊处理"Parent"</h3>
     * <p>规则：如果下一个部分是"Parent"，则把当前部分与后续连续的"Parent"组合在一起</p>
     * <p>例如：<br>
     * 输入: "APPLY.APPLY_FEATURE_PLANT_IPL.ITEM_FEATURE_ID.Parent.ITEM_SPECIFICATION"<br>
     * 输出: ["APPLY", "APPLY_FEATURE_PLANT_IPL", "ITEM_FEATURE_ID.Parent", "ITEM_SPECIFICATION"]</p>
     * <p>输入: "APPLY.APPLY_FEATURE_PLANT_IPL.ITEM_FEATURE_ID.Parent.Parent.ITEM_SPECIFICATION"<br>
     * 输出: ["APPLY", "APPLY_FEATURE_PLANT_IPL", "ITEM_FEATURE_ID.Parent.Parent", "ITEM_SPECIFICATION"]</p>
     *
     * @param input 要分割的字符串
     * @return 分割后的字符串数组
     */
    public static String[] splitString(String input) {
        // 参数校验
        if (input == null || input.isEmpty()) {
            // Empty input gives an empty array, not an array holding one empty string.
            return new String[0];
        }

        // 按点分割字符串
        String[] parts = input.split("\\.");
        List<String> result = new ArrayList<>();

        // 遍历所有部分，检测连续的"Parent"
        int i = 0;
        // split drops trailing empty strings, so "A.B." gives two parts. "A..B" keeps an empty
        // middle part, which is added as a segment of its own.
        while (i < parts.length) {
            if (i + 1 < parts.length && "Parent".equals(parts[i + 1])) {
                // 如果下一个是"Parent"，则组合当前部分和后续的"Parent"
                StringBuilder combined = new StringBuilder(parts[i]);
                // i now points at the first Parent. The inner loop consumes every consecutive
                // Parent and leaves i on the next non-Parent part, so no part is added twice.
                i++; // 跳过下一个进行计算
                // 继续添加后续的"Parent"
                while (i < parts.length && "Parent".equals(parts[i])) {
                    combined.append(".").append(parts[i]);
                    i++;
                }
                result.add(combined.toString());
            } else {
                // 否则直接添加当前部分
                result.add(parts[i]);
                i++; // 移动到下一个
            }
        }

        return result.toArray(new String[0]);
    }

    /**
     * <h3>获取第一个点之后的子串</h3>
     * <p>说明：</p>
     * <ul>
     *   <li>如果字符串中包含点，返回第一个点之后的所有内容</li>
     *   <li>如果字符串中不包含点，返回空字符串</li>
     *   <li>如果字符串为null或空，返回空字符串</li>
     * </ul>
     *
     * <p>示例：</p>
     * <ul>
     *   <li>"APPLY.APPLY_FEATURE_PLANT_IPL" → "APPLY_FEATURE_PLANT_IPL"</li>
     *   <li>"A.B.C.D" → "B.C.D"</li>
     *   <li>"ABC" → ""</li>
     * </ul>
     *
     * @param input 输入字符串，如"APPLY.APPLY_FEATURE_PLANT_IPL"
     * @return 第一个点之后的子串
     */
    public static String getAfterFirstDot(String input) {
        // 参数校验
        if (input == null || input.isEmpty()) {
            return "";
        }

        // 查找第一个点的位置
        int firstDotIndex = input.indexOf('.');

        // 如果没有找到点，返回空字符串
        if (firstDotIndex == -1) {
            // Only the first dot matters: "A." returns "" and ".A" returns "A".
            return "";
        }

        // 返回第一个点之后的子串
        return input.substring(firstDotIndex + 1);
    }

    // 返回列表中紧跟在str之后的元素，不存在时返回null
    public static String getParent(LinkedList<String> list, String str) {
        // indexOf finds only the first equal element, so with duplicates the element after the
        // first match is returned. For [a, b, c], "b" gives "c" and "c" gives null.
        int index = list.indexOf(str);
        return index >= 0 && index + 1 < list.size() ? list.get(index + 1) : null;
    }

    /**
     * Returns the text after the second-to-last dot, that is, the last two segments: "A.B.C.D"
     * gives "C.D", while "A.B" and "ABC" come back unchanged. Null and empty input are returned as
     * given.
     */
    public static String getLastTwoPositionsOptimized(String str) {
        if (Objects.isNull(str) || str.isEmpty()) {
            return str;
        }

        // 从后往前找到最后一个点
        int lastDotIndex = str.lastIndexOf('.');
        if (lastDotIndex == -1) {
            return str; // 没有点，返回原字符串
        }

        // 再往前找到第二个点
        int secondLastDotIndex = str.lastIndexOf('.', lastDotIndex - 1);
        if (secondLastDotIndex == -1) {
            return str; // 只有一个点，返回原字符串
        }

        return str.substring(secondLastDotIndex + 1);
    }

    /**
     * <h3>反转点分隔字符串的函数</h3>
     *
     * @param input 输入的字符串，用点分隔，如"ERP.info"
     * @return 反转后的字符串，如"info.ERP"
     */
    public static String reverseDotSeparated(String input) {
        // 处理空字符串或null
        if (input == null || input.isEmpty()) {
            // Other input goes through split, which drops trailing empty parts: "a.b." reverses to
            // "b.a", while ".a" keeps its leading empty part and becomes "a.".
            return input;
        }
        // 按点分割字符串
        String[] parts = input.split("\\.");

        // 倒序取出各部分并用点连接
        return IntStream.range(0, parts.length)
                .map(i -> parts.length - 1 - i)
                .mapToObj(i -> parts[i])
                .collect(Collectors.joining("."));
    }



    /**
     * Examples: " 12 " and "-1.5e-3" are true. "+1", ".5", "1." and "1,000" are false, because
     * only a minus sign is allowed and digits are required on both sides of the point.
     */
    public static boolean isNumeric(String str) {
        // 1. 处理 null 值
        // 2. 处理空字符串
        // 3. 去除字符串两端空格（trim）
        // 4. 使用正则表达式匹配
        //    -? : 可选的负号
        //    \d+ : 一个或多个数字（整数部分）
        //    (\.\d+)? : 可选的小数点及小数位
        //    ([eE][+-]?\d+)? : 可选的科学记数法部分（e或E，可选的+/-，数字）
        return str != null && !str.trim().isEmpty() &&
                str.trim().matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?");
    }

    /**
     * 测试方法
     */
    public static void main(String[] args) {
        // 测试用例1
        String test1 = "APPLY_FEATURE_PLANT_IPL.ITEM_FEATURE_ID.Parent.ITEM_SPECIFICATION";
        // 预期输出：["APPLY_FEATURE_PLANT_IPL", "ITEM_FEATURE_ID.Parent", "ITEM_SPECIFICATION"]

        // 测试用例2
        String test2 = "APPLY_FEATURE_PLANT_IPL.ITEM_FEATURE_ID.Parent.Parent.ITEM_SPECIFICATION";
        // 预期输出：["APPLY_FEATURE_PLANT_IPL", "ITEM_FEATURE_ID.Parent.Parent", "ITEM_SPECIFICATION"]

        // 测试用例3
        String test3 = "APPLY.APPLY_FEATURE_PLANT_IPL.ITEM_FEATURE_ID.Parent.ITEM_SPECIFICATION";
        // 预期输出：["APPLY", "APPLY_FEATURE_PLANT_IPL", "ITEM_FEATURE_ID.Parent", "ITEM_SPECIFICATION"]

        // 测试用例4
        String test4 = "Parent.Parent.ITEM_SPECIFICATION";
        // 预期输出：["Parent.Parent", "ITEM_SPECIFICATION"]

        System.out.println("测试1结果:");
        for (String part : splitString(test1)) {
            System.out.println(part);
        }

        System.out.println("\n测试2结果:");
        for (String part : splitString(test2)) {
            System.out.println(part);
        }

        System.out.println("\n测试3结果:");
        for (String part : splitString(test3)) {
            System.out.println(part);
        }

        // For test 4, parts[1] is Parent, so the leading Parent is treated as an ordinary segment.
        // The inner loop joins it with the second Parent and stops at ITEM_SPECIFICATION, giving
        // "Parent.Parent".
        System.out.println("\n测试4结果:");
        for (String part : splitString(test4)) {
            System.out.println(part);
        }
    }

}
