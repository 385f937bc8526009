/*
 * Replaces the second dot-separated segment of a code with a fixed app id when that segment starts
 * with AI.
 */
package com.drarenor.athena.common.sdk.manager.util;

public class Main {
    public static void main(String[] args) {
        String input1 = "P.AI.500.5000";
        String input2 = "P.AI.500.5005";

        System.out.println(parseStringWithRegex(input1));  // 输出：P.ATMC.500.5000
        System.out.println(parseStringWithRegex(input2));  // 输出：P.ATMC.500.5005
    }

    public static String parseStringWithRegex(String input) {
        String appId = "ATMC";  // 替换为实际的app_id
        // 正则表达式说明：
        // ^([^.]+\.)  匹配开始的部分（第一个点之前的部分，包括点）
        // [^.]+       匹配第二部分（第二个点之间的部分，也就是AI本身）
        // (\..*)$     匹配剩余部分（第二个点之后的所有内容）
        String pattern = "^([^.]+\\.)[^.]+(\\..*)$";

        // Only a second segment starting with AI and followed by a dot is rewritten, e.g.
        // P.AI.500.5000 gives P.ATMC.500.5000; other input returns unchanged.
        if (input.matches("^[^.]+\\.AI[^.]*\\..*$")) {
            return input.replaceAll(pattern, "$1" + appId + "$2");
        }
        return input;
    }
}
