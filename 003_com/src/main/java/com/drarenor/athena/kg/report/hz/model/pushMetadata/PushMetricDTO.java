/*
 * Metric to push: application and metric ids and names, version, billing goods id, description,
 * prod, product lines, business type, a formula string, a lang map and an untyped fieldSchema
 * list. Lombok generates a builder plus no-argument and all-arguments constructors, and the
 * all-arguments parameters follow field declaration order, so reordering fields silently changes
 * what positional callers set.
 */
package com.drarenor.athena.kg.report.hz.model.pushMetadata;

import java.util.List;
import java.util.Map;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PushMetricDTO {

    private String applicationCode;

    private String metricId;

    private String applicationName;

    private String metricName;

    private String version;

    private String billingGoodsId;

    private String description;

    private String prod;

    private List<String> productLine;

    private String businessType;

    private String formula;

    private Map<String, String> lang;

    private List<Object> fieldSchema;
}
