package com.drarenor.athena.athena_deployer_service.domain.dsl;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * 資料來源集合管理 DTO 類別
 * 
 * 將多個資料來源組織在一起，並可指定主要資料來源及集合層級的資料處理器。
 * 
 * 資料存取模式：
 * - 透過 containsKey(name) 檢查是否存在特定資料來源
 * - 透過 getMainDatasource 取得主要資料來源
 * 
 * 相關類別：
 * - DataSourceDTO：單個資料來源的配置
 * - TmDataProcess：後處理器配置
 */
@Data
public class DataSourceSetDTO {

    /**
     * 資料來源清單
     */
    private List<DataSourceDTO> dataSourceList;
    
    /**
     * 主要資料來源名稱
     * 
     * 未指定時，以清單中第一個資料來源作為主資料來源
     */
    private String mainDatasource;
    
    /**
     * 資料處理器清單
     */
    private List<TmDataProcess> dataProcess;
    
    /**
     * 建立包含單一資料來源的集合
     * 
     * @param dataSourceBase 要加入集合的單一資料來源配置
     * @return 包含指定資料來源的資料來源集合
     */
    public static DataSourceSetDTO create(DataSourceDTO dataSourceBase) {
        DataSourceSetDTO dataSourceSet = new DataSourceSetDTO();
        List<DataSourceDTO> dataSourceList = new ArrayList<>();
        dataSourceList.add(dataSourceBase);
        dataSourceSet.setDataSourceList(dataSourceList);

        return dataSourceSet;
    }
    
    /**
     * 檢查是否包含指定名稱的資料來源
     * 
     * @param name 要查詢的資料來源名稱
     * @return true 表示存在該名稱的資料來源，false 表示不存在
     */
    public boolean containsKey(String name) {
        if (!CollectionUtils.isEmpty(dataSourceList)) {
            for (DataSourceDTO dataSourceDTO : dataSourceList) {
                // Calling equals on name means a null name throws once the list is non-empty,
                // while entries with a null name are skipped without error.
                if (name.equals(dataSourceDTO.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 新增資料來源到集合中
     * 
     * 特點：
     * - 如果集合尚未初始化，會自動建立空集合
     * - 返回此物件本身，支援方法鏈接
     * 
     * @param dataSourceBase 要新增的資料來源配置
     * @return 包含新增資料來源的集合物件
     */
    public DataSourceSetDTO append(DataSourceDTO dataSourceBase) {
        // A null list is created lazily, so a set built without a list can still be appended to; a
        // null source is accepted as an entry.
        if (dataSourceList == null) {
            dataSourceList = new ArrayList<>();
        }
        dataSourceList.add(dataSourceBase);
        return this;
    }
    
    /**
     * 取得主要資料來源名稱
     * 
     * 決策邏輯：
     * 1. 如果 mainDatasource 欄位有值，直接返回
     * 2. 如果集合為空，返回 null
     * 3. 否則返回集合中第一個資料來源的名稱
     * 
     * @return 主要資料來源的名稱，如果集合為空則返回 null
     */
    public String getMainDatasource() {
        // A blank or whitespace-only name counts as unset, so the fallback to the first entry
        // applies, e.g. "  " gives the first source's name.
        if (StringUtils.hasText(mainDatasource)) {
            return mainDatasource;
        }
        if (CollectionUtils.isEmpty(dataSourceList)) {
            return null;
        } else {
            // The first entry decides the result, so appending never changes it, and a null first
            // entry throws here.
            return dataSourceList.get(0).getName();
        }
    }

    /**
     * 設定主要資料來源名稱
     * 
     * @param mainDatasource 主要資料來源的名稱
     */
    public void setMainDatasource(String mainDatasource) {
        this.mainDatasource = mainDatasource;
    }

    /**
     * 取得第一個資料來源的動作 ID
     * 
     * @return 第一個資料來源的動作 ID，如果集合為空則返回 null
     */
    @JsonIgnore
    public String getFirstActionId() {
        if (CollectionUtils.isEmpty(dataSourceList)) {
            return null;
        }
        // Only the first entry is read; for a set from create this is the single source passed in.
        return dataSourceList.get(0).getActionId();
    }
    
    /**
     * 檢查資料來源集合是否為空
     * 
     * @return true 表示集合為空，false 表示包含資料來源
     */
    @JsonIgnore
    public boolean isEmpty() {
        return CollectionUtils.isEmpty(dataSourceList);
    }
    
    /**
     * 取得第一個資料來源配置
     * 
     * @return 第一個資料來源配置，如果集合為空則返回 null
     */
    @JsonIgnore
    public DataSourceDTO getFirstDataQuery() {
        if (CollectionUtils.isEmpty(dataSourceList)) {
            return null;
        }
        return dataSourceList.get(0);
    }
    
    /**
     * 取得第一個資料來源的查詢動作配置
     * 
     * @return 第一個資料來源的查詢動作配置，如果集合為空則返回 null
     */
    @JsonIgnore
    public QueryAction getFirstAction() {
        if (CollectionUtils.isEmpty(dataSourceList)) {
            return null;
        }
        return dataSourceList.get(0).getAction();
    }
}
