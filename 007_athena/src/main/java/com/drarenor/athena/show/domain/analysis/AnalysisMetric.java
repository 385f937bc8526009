/*
 * A named metric whose value is kept untyped as Object.
 */
package com.drarenor.athena.show.domain.analysis;

import lombok.Data;

@Data
public class AnalysisMetric {

    private String name;

    private Object value;
}
