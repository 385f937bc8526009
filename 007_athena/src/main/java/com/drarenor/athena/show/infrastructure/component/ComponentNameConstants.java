/*
 * Holds the string names that identify UI components, layout containers and display widgets, as
 * public static final constants on a class that cannot be instantiated. The values follow no
 * single pattern: most are camel case ending in Component, but some are upper case (CARD, LIST,
 * PROGRESSBAR), some end in ComponentImpl or Class, and some differ from their constant's name.
 * Code that matches a component name against these constants must therefore use the exact value.
 */
package com.drarenor.athena.show.infrastructure.component;

/**
 * The class is final and its only constructor is private, so it works purely as a namespace for
 * the constants and can be neither created nor extended.
 */
public final class ComponentNameConstants {

    /**
     * 组件构造函数名称列表
     */

    public static final String ARRAY_COMPONENT = "arrayComponent";
    /**
     * Each value here is a compile-time constant, so Java copies the literal into every class that
     * reads it. A changed value reaches those classes only after they are recompiled.
     */
    public static final String GROUP_ORDER_COMPONENT = "groupOrderComponent";
    public static final String GRID_COMPONENT = "gridComponent";
    public static final String LINE_TABLE_COMPONENT = "lineTableComponent";
    public static final String GROUP_COMPONENT = "groupComponent";
    public static final String CHART_COMPONENT = "chartComponent";
    public static final String WBS_COMPONENT = "wbsComponent";

    /**
     * The value spells Down with a capital D while the constant name does not; String.equals is
     * case-sensitive, so countdownComponent would not match this constant.
     */
    public static final String COUNTDOWN_COMPONENT = "countDownComponent";

    public static final String LABEL_TITLE_COMPONENT = "labelTitleComponent";

    /**
     * The value puts label first, the reverse of the constant name's word order.
     */
    public static final String MULTI_FIELD_LABEL = "labelMultiFieldComponent";

    /**
     * The value ends in Class after Component, which keeps it distinct from labelTitleComponent
     * above.
     */
    public static final String LABEL_TITLE_CLASS_COMPONENT = "labelTitleComponentClass";

    public static final String LABEL_IMPORTANT_COMPONENT = "labelImportantComponent";

    public static final String TASK_PROGRESS_STATUS = "taskProgressStatusComponent";

    public static final String SIGN_OFF_PROGRESS = "signOffProgressComponent";

    public static final String PERCENT_LABEL = "percentLabelComponent";

    public static final String CASE_SELECT = "caseSelectComponent";

    public static final String AMOUNT = "amountComponent";

    /**
     * The constant name and its value differ: code that refers to UNIT_PRICE gets
     * mergeFieldDisplayComponent.
     */
    public static final String UNIT_PRICE = "mergeFieldDisplayComponent";

    public static final String SELECT_CONFIGURABLE = "selectConfigurableComponent";

    public static final String CONTROL = "controlComponent";

    public static final String RADIO_GROUP = "radioGroupComponent";

    public static final String BUSINESS_SUPPLIER = "businessSupplierComponent";

    /**
     * DATE_TYPE resolves to datepickerComponent, with picker in lower case.
     */
    public static final String DATE_TYPE = "datepickerComponent";

    /**
     * This is one of several type-named entries, alongside BOOLEAN_TYPE, NUMERIC_TYPE and
     * NUMBER_TYPE below. NUMERIC_TYPE and NUMBER_TYPE hold different strings, so each matches only
     * its own value.
     */
    public static final String STRING_TYPE = "stringTypeComponent";

    /**
     * The value is the constant name in camel case with Component appended, the most common
     * pattern in this class.
     */
    public static final String HEAD_OPERATION = "headOperationComponent";

    /**
     * 布尔类型组件
     */
    public static final String BOOLEAN_TYPE = "booleanTypeComponent";

    /**
     * 数值类型组件
     */
    public static final String NUMERIC_TYPE = "numericTypeComponent";

    /**
     * 数字类型组件
     */
    public static final String NUMBER_TYPE = "numberTypeComponent";

    /**
     * 明细行业务处理组件
     */
    public static final String BUSINESS_OPERATION = "businessOperationComponent";

    /**
     * 联系人组件
     */
    public static final String CONTACTS_COMPONENT = "contactsComponent";

    /**
     * 地址组件
     */
    public static final String ADDRESS_COMPONENT = "addressComponent";

    /**
     * 检查项目标识组件
     */
    public static final String CHECK_ITEM = "checkitem";

    /**
     * 差额计算组件
     */
    public static final String DIFFERENCE_CALCULATION_COMPONENT = "differenceCalculationComponent";

    /**
     * 附件组件
     */
    public static final String ATTACHMENT_FILE_COMPONENT = "attachmentFileComponent";

    /**
     * 编码名称组件
     */
    public static final String NAME_CODE_COMPONENT = "nameCodeComponent";

    /**
     * 原有/新值组件
     */
    public static final String NEW_OLD_VALUE_COMPONENT = "newOldValueComponent";

    /**
     * 主数据管理状态组件
     */

    public static final String BASE_DATA_MANAGER_STATUS = "baseDataManagerStatusComponent";

    /**
     * The value keeps picker in lower case, matching datepickerComponent rather than the camel
     * case of most other names.
     */
    public static final String TIMEPICKER = "timepickerComponent";

    /**
     * The value follows the same lower-case style, textareaComponent, so a camel-cased
     * textAreaComponent would not match it.
     */
    public static final String TEXTAREA = "textareaComponent";

    /**
     * tab组件
     */
    public static final String TAB_GROUP = "tabGroupComponentImpl";

    /**
     *  split layout容器
     */
    public static final String SPLIT_LAYOUT = "splitLayoutComponent";

    /**
     * 右滑菜单容器
     */
    public static final String D_ARRAY = "dArrayComponent";

    /**
     * 左滑状态展示
     */
    public static final String DATA_FLOW_STATUS =  "dataFlowStatusComponent";

    /**
     * 右出抽屉按钮
     */
    public static final String DRAWER_BUTTON = "drawerButtonComponent";

    /**
     * 选择员工组件
     */
    public static final String EOC_USER_SELECT = "eocUserSelectComponent";

    /**
     * 表单容器
     */
    public static final String FORM = "formComponent";

    /**
     * 横向/纵向布局容器
     */
    public static final String FLEX = "flexComponent";

    /**
     * 横向布局容器
     */
    public static final String FLEXIBLE_BOX = "flexibleBoxComponent";

    /**
     *  响应式布局容器
     */
    public static final String GRIDSTER = "gridsterComponent";

    /**
     * 表单组容器
     */
    public static final String FORM_GROUP = "formGroupComponent";

    /**
     * 横向内联容器
     */
    public static final String GROUP_INLINE = "groupInlineComponent";

    /**
     * 带hover label容器
     */
    public static final String HOVER_LABEL = "hoverLabelComponent";

    /**
     * 文本输入
     */
    public static final String INPUT = "inputComponent";

    /**
     * label标签
     */
    public static final String LABEL = "labelComponent";

    /**
     * echarts组件
     */
    public static final String ECHARTS = "eCharts";

    /**
     * athena组件
     */
    public static final String ATHENA_TABLE = "ATHENA_TABLE";

    /**
     * statistic组件
     */
    public static final String STATISTIC = "statistic";

    /**
     * dsl 动态组件
     */
    public static final String DSL_AGILE = "dsl_mobileplatform_pagedefine";

    /**
     * navigateGrapeCityReport组件
     */
    public static final String NAVIGATE_GRAPE_CITY_REPORT = "navigateGrapeCityReportComponent";

    /**
     * navigateReport组件
     */
    public static final String NAVIGATE_REPORT = "navigateReportComponent";

    /**
     * navigateTask组件
     */
    public static final String NAVIGATE_TASK = "navigateTaskComponent";

    /**
     * readtimescomponent组件
     */
    public static final String READTIMES = "readtimescomponent";

    /**
     * selectApi组件
     */
    public static final String SELECT_API = "selectApiComponent";

    /**
     * select组件
     */
    public static final String SELECT = "selectComponent";

    /**
     * selectRowDetail组件
     */
    public static final String SELECT_ROW_DETAIL = "selectRowDetailComponent";

    /**
     * 二维码组件
     */
    public static final String QR_CODE = "QRcodeComponentImpl";

    /**
     * 扫码枪分析组件
     */
    public static final String SCANNER_GUN_ANALYSIS = "ScannerGunAnalysisComponentImpl";

    /**
     * 卡片组件
     */
    public static final String CARD = "CARD";


    /**
     * 进度条组件
     */
    public static final String PROGRESS_BAR = "PROGRESSBAR";

    /**
     * 列表组件
     */
    public static final String LIST_COMPONENT = "LIST";

    /**
     * panel组件
     */
    public static final String PANEL_COMPONENT = "panelComponent";

    /**
     * print组件
     */
    public static final String PRINT_COMPONENT = "printComponent";

    /**
     * 图表
     */
    public static final String GRAPH_COMPONENT = "graphComponent";

    /**
     * 禁止实例化
     */
    private ComponentNameConstants() {
    }

}
