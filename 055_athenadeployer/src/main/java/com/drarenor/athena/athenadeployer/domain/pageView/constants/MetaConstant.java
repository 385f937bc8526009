/*
 * Groups string constants for page-view metadata into nested static holder classes. Callers
 * compare incoming type strings against these values. ButtonType and DataFilterType also build
 * default Multilingual titles keyed by their own constants, so a caller can fetch the simplified
 * Chinese, traditional Chinese and English label for a type string. No state is shared, because
 * every method builds fresh objects on each call.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.constants;

import com.drarenor.athena.athenadeployer.domain.pageView.Multilingual;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * meta常量定义
 */
public class MetaConstant {

    /**
     * 数据源类型
     */
    public static class DataSourceType{
        public static final String ESP = "ESP";//数据源 设计器回写名称：ESP
    }

    /**
     * 按钮操作类型
     */
    public static class OperationType {
        public static final String OPEN_WINDOW = "openwindow";//打开窗口
    }

    /**
     * 预设操作api定义
     */
    public static class PresetAction{
        public static final String SUBMIT_DATA = "submit-data";//提交数据
        /**
         * Builds a new mutable list on every call, so a caller can add to or remove from it
         * without affecting later calls; it holds only SUBMIT_DATA.
         */
        public static List<String> getAll(){
            return Lists.newArrayList(SUBMIT_DATA);
        }
    }

    public static class ESPReturnCode {
        /**
         * Kept as a string, so leading zeros matter: "000" does not equal "0" or the number 0.
         */
        public static final String SUCCESS = "000";
    }

    public static class OrderType {
        public static final String DATE_DESC = "date-desc";//日期倒序
        public static final String STRING_DESC="string-desc";//字符串倒序
    }

    public static class SummaryType {
        public static final String COUNT = "count";
        public static final String OVERDUE_COUNT="overdue-count";
        public static final String OVERDUE_MAX="overdue-max";
    }

    public static class ProjectOptionType {
        public static final String GROUP = "group";//数据分组
    }

    public static class ParamMappingType {
        public static final String PROCESS_VARIABLE = "PROCESS_VARIABLE";//流程变量
    }

    public static class ButtonType {
        public static final String SUBMIT = "submit";//提交操作
        public static final String RESET = "reset";//重置操作

        /**
         * Returns a new HashMap on each call that maps "submit" and "reset" to newly built titles.
         * Looking up any other type returns null, so callers need their own fallback.
         */
        public static Map<String, Multilingual> getDefaultTitleByType() {
            Map<String, Multilingual> titleMap = new HashMap<>();

            Multilingual submitTitle = new Multilingual();
            submitTitle.setZh_CN("提交");
            submitTitle.setZh_TW("提交");
            submitTitle.setEn_US("submit");

            Multilingual resetTitle = new Multilingual();
            resetTitle.setZh_CN("重置");
            resetTitle.setZh_TW("重置");
            resetTitle.setEn_US("reset");

            titleMap.put(ButtonType.SUBMIT, submitTitle);
            titleMap.put(ButtonType.RESET, resetTitle);
            return titleMap;
        }
    }

    public static class ButtonOperate{
        /**
         * A String.format template whose %s takes a field key; for example
         * String.format(BACK_FILL, "name") gives selectedObject['name'].
         */
        public static final String BACK_FILL = "selectedObject['%s']";//输入框回填
        public static final String RESET = "reset";//重置输入框内容
    }

    public static class DataFilterType {
        public static final String WAITING = "waiting";//待处理
        public static final String COMPLETED = "completed";//已完成

        /**
         * Follows the same pattern as ButtonType: a new map per call, keyed by "waiting" and
         * "completed". Only the traditional Chinese label for waiting differs from its simplified
         * form.
         */
        public static Map<String, Multilingual> getDefaultTitleByType() {
            Map<String, Multilingual> titleMap = new HashMap<>();

            Multilingual waitingTitle = new Multilingual();
            waitingTitle.setZh_CN("待处理");
            waitingTitle.setZh_TW("待處理");
            waitingTitle.setEn_US("waiting");

            Multilingual completedTitle = new Multilingual();
            completedTitle.setZh_CN("已完成");
            completedTitle.setZh_TW("已完成");
            completedTitle.setEn_US("completed");

            titleMap.put(DataFilterType.WAITING, waitingTitle);
            titleMap.put(DataFilterType.COMPLETED, completedTitle);
            return titleMap;
        }
    }

}
