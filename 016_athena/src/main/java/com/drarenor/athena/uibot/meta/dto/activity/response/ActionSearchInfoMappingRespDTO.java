package com.drarenor.athena.uibot.meta.dto.activity.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;
import java.util.Map;

/**
 * 動作搜尋業務實體
 */
@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ActionSearchInfoMappingRespDTO {

    /**
     * 搜尋名稱
     */
    private String searchName;

    /**
     * 搜尋表格路徑
     */
    private String searchTablePath;

    /**
     * 搜尋欄位路徑
     */
    private String searchFieldPath;

    /**
     * 搜尋欄位
     */
    private String searchField;

    /**
     * 資料類型
     */
    private String dataType;

    /**
     * 選項
     */
    private List<Map<String, Object>> options;

    /**
     * 搜尋值
     */
    private Object searchValue;

    /**
     * 參數類型
     */
    private String paramType;

    /**
     * 搜尋operator
     */
    private String searchOperator;

    /**
     * 排序
     */
    private Integer order;

    /**
     * 括號
     */
    private String bracket;

    /**
     * 邏輯
     */
    private String logic;

    /**
     * 前一邏輯
     */
    private String preLogic;
}
