/*
 * Defines the module keys as plain strings. Each key except MOBILE_PAGE_DESIGN has a
 * GmcModuleConstant map whose en-US entry is the same string, so the key can be matched to its
 * localized names. MOBILE_PAGE_DESIGN instead equals CustomPublishTypeConstant.MOBILE_PAGE_DESIGN.
 */
package com.drarenor.athena.athena_deployer_service.constant;

public interface IamModuleConstant {
    /**
     * 基础数据
     */
    String BASIC_DATA_ENTRY = "basicDataEntry";
    /**
     * 报表
     */
    String REPORT = "report";
    /**
     * 数据源-库表-TBB图表
     */
    String DATA_SOURCE = "datasource";
    /**
     * 发起项目
     */
    String START_PROJECT = "startProject";
    /**
     * 移动页面
     */
    String MOBILE_PAGE_DESIGN = "mobilePageDesign";
    /**
     * 大屏
     */
    String BIG_SCREEN = "bigScreen";
    /**
     * 场景
     */
    String SCENE = "scene";
    /**
     * 应用数据
     */
    String APP_DATA = "appData";
    /**
     * 指标
     */
    String METRIC = "metric";
    /**
     * 收藏夹
     */
    String BOARD = "board";
    /**
     * 分类
     */
    String CLASSIFICATION = "classification";
    /**
     * 数据集
     */
    String DATASET = "dataset";
    /**
     * 应用参数
     */
    String APP_PARAMETER = "appParameter";
}
