/*
 * Component-type name strings, held as static finals in a final class with a private constructor,
 * so it can be neither subclassed nor instantiated. Most values are a lowerCamelCase name ending
 * in Component, but several depart from that pattern, so check the exact string before matching
 * against it.
 */
package com.drarenor.athena.uibot.constant;

/**
 * 组件名称常量
 **/
public final class ComponentNameConstants {

    /**
     * Private and empty so no instance can be created; every member is reached statically.
     */
    private ComponentNameConstants() {
    }
    public final static String ARRAY_COMPONENT = "arrayComponent";

    public final static String GROUP_ORDER_COMPONENT = "groupOrderComponent";

    public final static String GRID_COMPONENT = "gridComponent";

    public final static String LINE_TABLE_COMPONENT = "lineTableComponent";

    public final static String GROUP_COMPONENT = "groupComponent";

    public final static String CHART_COMPONENT = "chartComponent";

    public final static String WBS_COMPONENT = "wbsComponent";

    public final static String COUNTDOWN_COMPONENT = "countDownComponent";

    public final static String LABEL_TITLE_COMPONENT = "labelTitleComponent";

    /**
     * static final and final static mean the same here; the modifier order differs only in style.
     */
    public static final String MULTI_FIELD_LABEL = "labelMultiFieldComponent";

    /**
     * Value ends in Class, not Component, and differs from LABEL_TITLE_COMPONENT only by that
     * suffix, so a prefix match on labelTitleComponent would catch both.
     */
    public final static String LABEL_TITLE_CLASS_COMPONENT ="labelTitleComponentClass";
    public final static String LABEL_IMPORTANT_COMPONENT ="labelImportantComponent";
    public final static String TASK_PROGRESS_STATUS = "taskProgressStatusComponent";

    public final static String SIGN_OFF_PROGRESS = "signOffProgressComponent";

    public final static String PERCENT_LABEL = "percentLabelComponent";
    public static final String CASE_SELECT = "caseSelectComponent";
    public final static String AMOUNT = "amountComponent";
    /**
     * Constant name and value differ: UNIT_PRICE holds mergeFieldDisplayComponent, so search by
     * the value when tracing where it is used.
     */
    public final static String UNIT_PRICE = "mergeFieldDisplayComponent";
    public final static String SELECT_CONFIGURABLE = "selectConfigurableComponent";
    public final static String CONTROL = "controlComponent";

    public static final String RADIO_GROUP = "radioGroupComponent";

    public final static String BUSINESS_SUPPLIER = "businessSupplierComponent";

    /**
     * DATE_TYPE holds datepickerComponent with a lowercase p, matching the spelling of
     * TIMEPICKER's timepickerComponent below.
     */
    public final static String DATE_TYPE = "datepickerComponent";
    public final static String STRING_TYPE = "stringTypeComponent";
    public final static String HEAD_OPERATION = "headOperationComponent";
    public final static String BOOLEAN_TYPE = "booleanTypeComponent";
    /**
     * NUMERIC_TYPE and NUMBER_TYPE are two distinct values, numericTypeComponent and
     * numberTypeComponent, not aliases.
     */
    public final static String NUMERIC_TYPE = "numericTypeComponent";
    public final static String NUMBER_TYPE = "numberTypeComponent";
    public final static String BUSINESS_OPERATION = "businessOperationComponent";
    public final static String CONTACTS_COMPONENT = "contactsComponent";
    public final static String ADDRESS_COMPONENT = "addressComponent";
    /**
     * Value is all lowercase with no Component suffix: checkitem.
     */
    public final static String CHECK_ITEM = "checkitem";
    public final static String DIFFERENCE_CALCULATION_COMPONENT = "differenceCalculationComponent";
    public final static String ATTACHMENT_FILE_COMPONENT = "attachmentFileComponent";
    public final static String NAME_CODE_COMPONENT = "nameCodeComponent";
    public final static String NEW_OLD_VALUE_COMPONENT = "newOldValueComponent";
    public final static String BASE_DATA_MANAGER_STATUS = "baseDataManagerStatusComponent";
    public final static String TIMEPICKER = "timepickerComponent";
    public final static String TEXTAREA = "textareaComponent";
    /**
     * Value ends in ComponentImpl, unlike its neighbours.
     */
    public final static String TAB_GROUP = "tabGroupComponentImpl";
    public final static String SPLIT_LAYOUT = "splitLayoutComponent";
    /**
     * D_ARRAY is dArrayComponent, a value distinct from ARRAY_COMPONENT's arrayComponent.
     */
    public final static String D_ARRAY = "dArrayComponent";
    public final static String DATA_FLOW_STATUS = "dataFlowStatusComponent";
    public final static String DRAWER_BUTTON = "drawerButtonComponent";
    public final static String EOC_USER_SELECT = "eocUserSelectComponent";
    public final static String FORM = "formComponent";
    public final static String FORM_GROUP = "formGroupComponent";
    public final static String GROUP_INLINE = "groupInlineComponent";
    public final static String HOVER_LABEL = "hoverLabelComponent";
    public final static String INPUT = "inputComponent";
    public final static String LABEL = "labelComponent";
    public final static String NAVIGATE_GRAPE_CITY_REPORT = "navigateGrapeCityReportComponent";
    public final static String NAVIGATE_REPORT = "navigateReportComponent";
    public final static String NAVIGATE_TASK = "navigateTaskComponent";
    /**
     * Entirely lowercase, readtimescomponent, so a case-sensitive equals against
     * readTimesComponent would fail.
     */
    public final static String READTIMES = "readtimescomponent";
    public final static String SELECT_API = "selectApiComponent";
    public final static String SELECT = "selectComponent";
    public final static String SELECT_ROW_DETAIL ="selectRowDetailComponent";
}
