/*
 * Holds the configuration of one data source: a query by action, a raw data map, or a composite
 * built from a left source plus right sources or from union items, each itself a DataSourceDTO.
 * Lombok generates the accessors, and copyWithoutProcessor walks this tree recursively to return a
 * new tree in which no node carries post-processors.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.Data;

import org.springframework.util.CollectionUtils;

/**
 * 資料來源設定 DTO 類別
 * 
 * 定義單一資料來源的配置，可包含：
 * - 基本資料查詢：透過 actionId 與 action 描述查詢
 * - 複合資料來源：使用 left 和 rightList 組合多個資料來源
 * - 聯集資料：使用 unionItems 合併多個資料來源
 * - 原始資料：透過 rawData 直接提供資料
 * 
 * 相關類別：
 * - QueryAction：查詢動作的詳細配置
 * - TmDataProcess：資料後處理配置
 * - DataSourceSetDTO：資料來源集合管理
 * - MetadataField：欄位元資料定義
 */
@Data
public class DataSourceDTO {
    
    /**
     * 資料來源標題
     */
    private String title;

    /**
     * 資料來源名稱
     */
    private String name;
    
    /**
     * 資料鍵清單
     */
    private List<String> dataKeys;
    
    /**
     * 資料來源類型
     */
    private String type;
    
    /**
     * 動作 ID
     */
    private String actionId;
    
    /**
     * 查詢動作配置
     */
    private QueryAction action;

    /**
     * 資料筆數限制
     */
    private Integer limit;

    /**
     * 是否為非陣列資料
     */
    private Boolean notArray;
    
    /**
     * 元資料欄位定義
     */
    private List<MetadataField> metadataFields;
    
    /**
     * 資料來源後處理器清單
     */
    List<TmDataProcess> dataSourceProcessors;

    /**
     * 複合查詢的左側資料來源
     */
    private DataSourceDTO left;
    
    /**
     * 複合查詢的右側資料來源清單
     */
    private List<DataSourceDTO> rightList;

    /**
     * 是否覆蓋現有資料來源，預設為 false
     */
    private Boolean override = false;
    
    /**
     * 原始資料內容
     */
    private HashMap<String, Object> rawData;
    
    /**
     * 聯集資料來源項目清單
     */
    private List<DataSourceDTO> unionItems;
    
    /**
     * 是否啟用查詢合併模式
     */
    private Boolean mergeQuery;
    
    /**
     * 擴展資料欄位
     */
    private HashMap<String, Object> extendedData;

    /**
     * 參數類型
     */
    private String parameterType;
    
    /**
     * 建立不含處理器的資料來源複本
     * 
     * 功能說明：
     * - 複製 name、action、type、dataKeys、actionId、limit、metadataFields、
     *   notArray、override、rawData、mergeQuery
     * - 遞迴複製 left、rightList、unionItems
     * - 不複製 dataSourceProcessors
     * 
     * @return 移除處理器後的資料來源複本
     */
    public DataSourceDTO copyWithoutProcessor() {
        // Fields are assigned by reference, so the copy shares the same action, dataKeys,
        // metadataFields and rawData instances with the original, and changing one of those
        // objects changes both. title, extendedData and parameterType are not set and stay null in
        // the copy.
        DataSourceDTO dataSourceDTO = new DataSourceDTO();
        dataSourceDTO.setName(this.getName());
        dataSourceDTO.setAction(this.getAction());
        dataSourceDTO.setType(this.getType());
        dataSourceDTO.setDataKeys(this.getDataKeys());
        dataSourceDTO.setActionId(this.getActionId());
        dataSourceDTO.setLimit(this.limit);
        dataSourceDTO.setMetadataFields(this.metadataFields);
        dataSourceDTO.setNotArray(this.notArray);
        dataSourceDTO.setOverride(this.override);
        dataSourceDTO.setRawData(this.rawData);
        dataSourceDTO.setMergeQuery(this.mergeQuery);
        
        // 遞迴處理關聯的資料來源
        if(this.left != null){
            // Each nested source is copied through this same method, so processors are dropped at
            // every depth, not only at the top level.
            dataSourceDTO.setLeft(this.left.copyWithoutProcessor());
        }
        // A null or empty rightList is skipped, so the copy keeps rightList as null; an empty list
        // in the original therefore comes out as null.
        if (!CollectionUtils.isEmpty(this.rightList)) {
            // 遞迴複製右側資料來源清單
            List<DataSourceDTO> dataSourceBases = new ArrayList<>(this.rightList.size());
            // The new list is filled in the original order, so position i of the copy matches
            // position i of the source list.
            for (DataSourceDTO dataSourceBase : this.rightList) {
                dataSourceBases.add(dataSourceBase.copyWithoutProcessor());
            }
            dataSourceDTO.setRightList(dataSourceBases);
        }
        // unionItems follows the same rule as rightList: when it is empty or null, the copy's
        // unionItems stays null.
        if (!CollectionUtils.isEmpty(this.unionItems)) {
            // 遞迴複製聯集項目清單
            List<DataSourceDTO> dataSourceBases = new ArrayList<>(this.unionItems.size());
            for (DataSourceDTO dataSourceBase : this.unionItems) {
                dataSourceBases.add(dataSourceBase.copyWithoutProcessor());
            }
            dataSourceDTO.setUnionItems(dataSourceBases);
        }

        return dataSourceDTO;
    }
}
