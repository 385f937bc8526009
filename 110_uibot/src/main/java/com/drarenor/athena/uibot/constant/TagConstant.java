/*
 * Holds the fixed set of component tag codes and a name check against them.
 */
package com.drarenor.athena.uibot.constant;

import java.util.Arrays;

public class TagConstant {

    /**
     * 组件类标签编码
     */
    public enum ComponentTagCodeEnum {
        INPUT, TEXTAREA, SELECT, MULTIPLE_SELECT, RADIO_GROUP, CHECKBOX, DATEPICKER, TIMEPICKER, DATE_RANGE, TIME_RANGE,
        AMOUNT_INPUT, PERCENT_INPUT, NUMBER_INPUT, LABEL, PERCENT_LABEL, ADDRESS, CONTACT, EOC_SELECT, EOC_USER_SELECT,
        EOC_MULTI_SELECT, OPERATION_EDITOR, FORM_UPLOAD, ATTACHMENT;

        public static boolean isContain(String code) {
            // Exact, case-sensitive match on constant names: "INPUT" gives true, while "input" or
            // null gives false.
            return code != null && Arrays.stream(values()).anyMatch(e -> e.name().equals(code));
        }
    }
}
