package com.drarenor.athena.show.domain.analysis;

import com.drarenor.athena.show.domain.queryDefine.PullDataDTO;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 異動歸因分析_處理後產生資料內容
 */
@Data
public class AnalysisFluctuateRes {

    //分析問題 question
    private String question;

    //解析步驟 step
    private String step;

    //歸因分析結構化數據 solutionStep
    private List<Map<String,Object>> solutionStep;

    //AI API傳回使用數據集合
    private List<String> datasetIds;

    //若有資料請求則會需要異動顯示結果文字
    private String msg;

    //若有資料請求此為系統合併後的查結果將要請求資料
    private List<PullDataDTO> pullData;

    //問題分析時間點
    private String questionDate;

    //AI API傳回使用數據集合 sql 內容
    private Map<String,Object> orgOutPutSql;

}
