/*
 * Counts a string's characters by class: ASCII uppercase, ASCII lowercase, ASCII digits, the plain
 * space, characters in CJK-related Unicode blocks, and everything else. count scans the string
 * once, char by char. It tests the classes in that order, so each char lands in exactly one
 * counter.
 */
package com.drarenor.athena.uibot.interpreter;

import java.lang.Character.UnicodeBlock;

import lombok.Data;

/**
 * 字符计数
 */
public class CharCounter {

    @Data
    public static class Result {
        private int chCharacter=0;
        private int enCharacter=0;
        private int enUpCharacter=0;
        private int spaceCharacter=0;
        private int numberCharacter=0;
        private int otherCharacter=0;

        /**
         * Adds lowercase letters, digits and spaces but not uppercase letters, which are kept in
         * enUpCharacter; for example "aB 1" gives 3.
         */
        public int getEnNumberSpaceCharacter(){
            return enCharacter+numberCharacter+spaceCharacter;
        }
    }

    public Result count(String str) {
        // Null or empty input yields null rather than a zeroed Result, so callers must null-check.
        if (str == null || str.equals("")) {
            return null;
        }
        Result  result=new Result();
        for (int i = 0; i < str.length(); i++) {
            // Works on UTF-16 chars, so a character outside the Basic Multilingual Plane is
            // classified as two separate surrogate chars.
            char tmp = str.charAt(i);
            // 英文大写
            if (tmp >= 'A' && tmp <= 'Z') {
                result.enUpCharacter++;
            }
            // 英文小写
            else if (tmp >= 'a' && tmp <= 'z') {
                result.enCharacter++;
            }
            // 数字
            else if (tmp >= '0' && tmp <= '9') {
                result.numberCharacter++;
            }
            // 空格
            else if (tmp == ' ') {
                result.spaceCharacter++;
            }
            // 汉字
            else if (isChinese(tmp)) {
                result.chCharacter++;
            }
            // 其他字符
            else {
                result.otherCharacter++;
            }
        }
        return result;
    }


    /**
     * 判断字符是否属于中文相关的 Unicode Block.
     */
    private static boolean isChinese(char ch) {
        // Besides ideographs, the CJK symbols and punctuation, halfwidth and fullwidth forms, and
        // general punctuation blocks also count as Chinese, so full-width Latin letters or an em
        // dash also increment chCharacter.
        UnicodeBlock ub = UnicodeBlock.of(ch);
        if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B

                || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == UnicodeBlock.GENERAL_PUNCTUATION) {
            return true;
        }
        return false;
    }



}
