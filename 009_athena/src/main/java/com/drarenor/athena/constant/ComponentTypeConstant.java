/*
 * Lists component type names. The upper-case values mostly equal their field names, while three
 * lowercase values sit beside the tag type.
 */
package com.drarenor.athena.constant;

public class ComponentTypeConstant {
    /**
     * The field is OPEN_WINDOW, but its value is "OPERATION_EDITOR", so searching by value will
     * not find the name.
     */
    public static final String OPEN_WINDOW = "OPERATION_EDITOR";
    public static final String FORM_OPERATION_EDITOR = "FORM_OPERATION_EDITOR";
    public static final String DATE_RANGE = "DATE_RANGE";
    public static final String SELECT = "SELECT";
    public static final String SELECT_MULTIPLE = "SELECT_MULTIPLE";
    public static final String INPUT = "INPUT";
    public static final String DATEPICKER = "DATEPICKER";
    public static final String CHECKBOX = "CHECKBOX";
    public static final String PERCENT_INPUT = "PERCENT_INPUT";
    public static final String AMOUNT_INPUT = "AMOUNT_INPUT";
    public static final String MEASURE = "MEASURE";
    public static final String TEXTAREA = "TEXTAREA";
    public static final String RADIO_GROUP = "RADIO_GROUP";
    public static final String TIMEPICKER = "TIMEPICKER";
    public static final String TIME_RANGE = "TIME_RANGE";
    public static final String CURRENT_ACCOUNT = "CURRENT_ACCOUNT";

    /**
     * The EOC names keep their prefix, so a plain SELECT is a separate type from EOC_SELECT.
     */
    public static final String EOC_SELECT = "EOC_SELECT";
    public static final String EOC_MULTI_SELECT = "EOC_MULTI_SELECT";
    public static final String EOC_USER_SELECT = "EOC_USER_SELECT";
    public static final String NEW_OLD_COMPONENT = "NEW_OLD_COMPONENT";
    public static final String NAME_CODE_COMPONENT = "NAME_CODE_COMPONENT";

    /**
     * FILE_UPLOAD and FORM_UPLOAD are distinct values and are not interchangeable.
     */
    public static final String FILE_UPLOAD = "FILE_UPLOAD";
    public static final String FORM_UPLOAD = "FORM_UPLOAD";

    public static final String WORKFLOW_PROGRESS = "WORKFLOW_PROGRESS";
    public static final String ATH_TAG = "ATH_TAG";
    /**
     * These three lowercase values sit beside ATH_TAG and are not component types in the
     * upper-case style of the rest.
     */
    public static final String ATH_TAG_FACE = "face";
    public static final String ATH_TAG_LINE = "line";
    public static final String ATH_TAG_COLOR = "color";
}
