/*
 * Holds the inputs for a fluctuation attribution analysis request; Lombok's @Data generates the
 * getters, setters, equals, hashCode and toString for every field.
 */
package com.drarenor.athena.show.domain.analysis;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 異動歸因分析做解析要處理與轉換的資料格式
 */
@Data
public class AnalysisFluctuateReq {

    //當前進行的snapshotId
    private String snapshotId;
    //請求數據集SQL
    private Map<String,Object> processStreamData;
    //維度欄位
    private List<AnalysisMetric> dimensionData;
    //度量欄位
    private List<AnalysisMetric> measurementData;
    //應用代碼
    private String appCode;
    //調整後的處理流
    private Map<String, Object> orgOutPutSql;
    //由參數區塊傳達的欄位
    private Map<String, Object> analysisParams;


    /**
     * Public no-argument constructor, so the request can be created empty and then filled through
     * the generated setters.
     */
    public AnalysisFluctuateReq(){}

}
