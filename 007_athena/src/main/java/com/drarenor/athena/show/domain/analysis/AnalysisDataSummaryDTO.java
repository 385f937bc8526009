/*
 * Summary-analysis result: a success flag, a message, a free-form analysisParams map, and
 * fluctuation items that each pair a description and untyped value with a display format.
 */
package com.drarenor.athena.show.domain.analysis;

import com.drarenor.athena.show.component.ComponentFormat;
import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class AnalysisDataSummaryDTO {

    private Boolean dataResult;

    private String message;

    private List<AnalysisDataFluctuate> fluctuateData;

    private Map<String, Object> analysisParams;

    @Data
    public static class AnalysisDataFluctuate {
        private String description;
        private Object value;
        private ComponentFormat format;
    }
}
