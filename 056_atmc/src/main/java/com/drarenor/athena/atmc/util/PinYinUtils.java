/*
 * Converts text to lower-case, toneless pinyin with pinyin4j, one char at a time.
 */
package com.drarenor.athena.atmc.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * PinYinUtils
 */
public class PinYinUtils {

    private PinYinUtils() {
    }

    /**
     * Chinese characters become their lower-case pinyin without tones; other characters are kept, lower-cased.
     */
    public static String toPinYinInLowCase(String text) {
        // A null input gives an empty string, not null.
        if (text == null) {
            return "";
        }
        // The format is rebuilt on every call, so no state is shared between calls.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyin = null;
            try {
                // Chars with no pinyin reading come back null and fall through to the lower-cased
                // char. A format exception is swallowed the same way.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // keep the character as it is
            }
            // For a char with several readings, only the first is used. Non-Chinese text is just
            // lower-cased, so "A1" becomes "a1".
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(Character.toLowerCase(c)));
        }
        return sb.toString();
    }
}
