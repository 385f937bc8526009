package com.drarenor.athena.athena_deployer_service.domain.dsl;

import com.drarenor.athena.athena_deployer_service.domain.dsl.component.AbstractComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 領域特定語言 (Domain Specific Language) 主結構類別
 * 
 * 描述組件的資料來源、操作、提交動作、佈局、樣式與規則。
 * 
 * 相關類別：
 * - TmQueryAction：資料查詢動作定義
 * - TmOperation：操作事件定義
 * - TmAction：提交動作定義
 * - AbstractComponent：組件基礎類別
 */
@Data
@Accessors(chain = true)
public class Dsl {

    /**
     * 資料來源定義
     * 
     * - Key：資料來源名稱
     * - Value：TmQueryAction 物件
     */
    private Map<String, TmQueryAction> dataSources;

    /**
     * 操作事件定義清單
     */
    private List<TmOperation> operations;

    /**
     * 提交動作定義清單
     */
    private List<TmAction> submitActions;

    /**
     * UI 佈局結構
     */
    private List<AbstractComponent> layout;

    /**
     * 組件樣式配置
     */
    private Map<String, Object> style = new HashMap<>();

    /**
     * 規則定義清單
     */
    private List<Map<String, Object>> rules = new ArrayList<>();

    /**
     * 分頁功能啟用標記
     */
    private Boolean enablePaging;
}
