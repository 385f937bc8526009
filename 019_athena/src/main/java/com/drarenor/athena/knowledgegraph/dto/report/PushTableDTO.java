/*
 * Payload that pushes one report metric table: application and metric ids and names, version,
 * billing and product fields, formula, schema, questions and a raw language map, with builder and
 * both constructors.
 */
package com.drarenor.athena.knowledgegraph.dto.report;

import java.util.Map;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PushTableDTO {

    private String applicationCode;

    private String metricId;

    private String applicationName;

    private Object metricName;

    private String version;

    /**
     * A String here, while the dataset content types this field as Object.
     */
    private String billingGoodsId;

    private String description;

    private Object prod;

    private Object productLine;

    private Object formula;

    private Map lang;

    private Object questions;

    private Object quickQuestion;

    private Object fieldSchema;

    private Object metrics;

    private Object modules;

    private Object entities;
}
