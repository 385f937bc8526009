/*
 * Declares the agile data analysis service, which returns either a summary or a per-dimension
 * result for a fluctuation request and a caller token.
 */
package com.drarenor.athena.show.service;

import com.drarenor.athena.show.domain.analysis.AnalysisDataDimensionDTO;
import com.drarenor.athena.show.domain.analysis.AnalysisDataSummaryDTO;
import com.drarenor.athena.show.domain.analysis.AnalysisFluctuateReq;

/**
 * 全部数据分析
 */
public interface AgileDataAnalysisService {
    AnalysisDataSummaryDTO getAnalysisDataSummary(AnalysisFluctuateReq analysisFluctuateReq,String token);

    AnalysisDataDimensionDTO getAnalysisDataDimension(AnalysisFluctuateReq analysisFluctuateReq,String token);
}
