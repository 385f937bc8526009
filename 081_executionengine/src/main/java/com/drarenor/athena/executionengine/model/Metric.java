/*
 * Identifies one metric to query, with its conditions as JSON and an alias for the result.
 */
package com.drarenor.athena.executionengine.model;

import com.alibaba.fastjson.JSONObject;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Metric {
    private String metricId;
    private JSONObject metricCondition;
    private String alias;
}
