/*
 * Carries a message and grouped solution steps as untyped maps.
 */
package com.drarenor.athena.show.domain.analysis;

import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class AnalysisDimensionRes {

    private String msg;

    private List<Map<String, Object>> groupedSolutionSteps;
}
