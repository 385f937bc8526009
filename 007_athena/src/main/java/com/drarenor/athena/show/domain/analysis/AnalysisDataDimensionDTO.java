/*
 * Dimension-analysis result: a success flag and message, plus one attribution entry per dimension
 * name. Each entry holds forward and reverse lists, and each list item carries description, field
 * value and account. Each of those three pairs an untyped value with the ComponentFormat used to
 * display it.
 */
package com.drarenor.athena.show.domain.analysis;

import com.drarenor.athena.show.component.ComponentFormat;
import java.util.List;
import lombok.Data;

@Data
public class AnalysisDataDimensionDTO {

    private Boolean dataResult;

    private String message;

    private List<AnalysisDataAscribe> ascribe;

    @Data
    public static class AnalysisDataAscribe {
        private String dimensionName;
        private List<AnalysisDataProgress> forward;
        private List<AnalysisDataProgress> reverse;
    }

    @Data
    public static class AnalysisDataProgress {
        private AnalysisDataDimensionData description;
        private AnalysisDataDimensionData fieldValue;
        private AnalysisDataDimensionData account;
    }

    @Data
    public static class AnalysisDataDimensionData {
        private Object value;
        private ComponentFormat format;
    }
}
