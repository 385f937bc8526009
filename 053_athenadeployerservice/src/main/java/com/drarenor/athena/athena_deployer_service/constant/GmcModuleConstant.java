/*
 * Holds localized display names for module kinds: each map is filled once in the static block with
 * exactly three entries, keyed zh-CN, zh-TW and en-US. The en-US value of every map equals an
 * IamModuleConstant key; for example REPORT_NAME.get("en-US") gives report, the same as
 * IamModuleConstant.REPORT. A lookup with any other locale tag returns null from the HashMap, so
 * callers need a fallback. Lombok generates a static getter for each map.
 */
package com.drarenor.athena.athena_deployer_service.constant;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

public class GmcModuleConstant {

    /**
     * 基础数据
     */
    @Getter
    protected final static Map<String, String> BASIC_DATA_ENTRY_NAME;

    /**
     * 报表
     */
    @Getter
    protected final static Map<String, String> REPORT_NAME;

    /**
     * TBB图表
     */
    @Getter
    protected final static Map<String, String> DATA_SOURCE_NAME;

    /**
     * 发起项目
     */
    @Getter
    protected final static Map<String, String> START_PROJECT_NAME;

    /**
     * 大屏
     */
    @Getter
    protected final static Map<String, String> BIG_SCREEN_NAME;

    /**
     * 场景
     */
    @Getter
    protected final static Map<String, String> SCENE_NAME;

    /**
     * 应用数据
     */
    @Getter
    protected final static Map<String, String> APP_DATA_NAME;

    /**
     * 指标
     */
    @Getter
    protected final static Map<String, String> METRIC_NAME;

    /**
     * 收藏夹
     */
    @Getter
    protected final static Map<String, String> BOARD_NAME;

    /**
     * 分类
     */
    @Getter
    protected final static Map<String, String> CLASSIFICATION_NAME;

    /**
     * 数据集
     */
    @Getter
    protected final static Map<String, String> DATASET_NAME;

    /**
     * 应用参数
     */
    @Getter
    protected final static Map<String, String> APP_PARAM_NAME;

    static {
        // The maps are built here because each static final field must be assigned exactly once,
        // and this block runs when the class is initialized, before any getter can return it.
        BASIC_DATA_ENTRY_NAME = new HashMap<>();
        BASIC_DATA_ENTRY_NAME.put("zh-CN", "基础资料");
        BASIC_DATA_ENTRY_NAME.put("zh-TW", "基礎資料");
        BASIC_DATA_ENTRY_NAME.put("en-US", "basicDataEntry");

        REPORT_NAME = new HashMap<>();
        REPORT_NAME.put("zh-CN", "报表");
        REPORT_NAME.put("zh-TW", "報表");
        REPORT_NAME.put("en-US", "report");

        // The English entry is all lowercase datasource, matching IamModuleConstant.DATA_SOURCE
        // rather than the field name.
        DATA_SOURCE_NAME = new HashMap<>();
        DATA_SOURCE_NAME.put("zh-CN", "TBB图表");
        DATA_SOURCE_NAME.put("zh-TW", "TBB圖表");
        DATA_SOURCE_NAME.put("en-US", "datasource");

        START_PROJECT_NAME = new HashMap<>();
        START_PROJECT_NAME.put("zh-CN", "发起项目");
        START_PROJECT_NAME.put("zh-TW", "發起專案");
        START_PROJECT_NAME.put("en-US", "startProject");

        BIG_SCREEN_NAME = new HashMap<>();
        // zh-TW uses the same characters as zh-CN for this module, so the two entries are
        // identical.
        BIG_SCREEN_NAME.put("zh-CN", "大屏");
        BIG_SCREEN_NAME.put("zh-TW", "大屏");
        BIG_SCREEN_NAME.put("en-US", "bigScreen");

        SCENE_NAME = new HashMap<>();
        SCENE_NAME.put("zh-CN", "场景");
        SCENE_NAME.put("zh-TW", "場景");
        SCENE_NAME.put("en-US", "scene");

        APP_DATA_NAME = new HashMap<>();
        APP_DATA_NAME.put("zh-CN", "应用数据");
        APP_DATA_NAME.put("zh-TW", "應用數據");
        APP_DATA_NAME.put("en-US", "appData");

        METRIC_NAME = new HashMap<>();
        METRIC_NAME.put("zh-CN", "指标");
        METRIC_NAME.put("zh-TW", "指標");
        METRIC_NAME.put("en-US", "metric");

        BOARD_NAME = new HashMap<>();
        BOARD_NAME.put("zh-CN", "收藏夹");
        BOARD_NAME.put("zh-TW", "收藏夾");
        BOARD_NAME.put("en-US", "board");

        CLASSIFICATION_NAME = new HashMap<>();
        CLASSIFICATION_NAME.put("zh-CN", "分类");
        CLASSIFICATION_NAME.put("zh-TW", "分類");
        CLASSIFICATION_NAME.put("en-US", "classification");

        DATASET_NAME = new HashMap<>();
        DATASET_NAME.put("zh-CN", "数据集");
        DATASET_NAME.put("zh-TW", "數據集");
        DATASET_NAME.put("en-US", "dataset");

        // The English entry is appParameter, not appParam as the field name suggests, matching
        // IamModuleConstant.APP_PARAMETER.
        APP_PARAM_NAME = new HashMap<>();
        APP_PARAM_NAME.put("zh-CN", "应用参数");
        APP_PARAM_NAME.put("zh-TW", "應用參數");
        APP_PARAM_NAME.put("en-US", "appParameter");
    }
}
