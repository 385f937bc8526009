/*
 * One metric's part of a solution step: its alias, model id and code, and the metric; it reuses
 * the SolutinStep filter, having, grouping, sort and select types, and adds computations, a count
 * and JSON data.
 */
package com.drarenor.athena.executionengine.model.solutionStep;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.model.input.SolutinStep.Filter;
import com.drarenor.athena.executionengine.model.input.SolutinStep.GroupBy;
import com.drarenor.athena.executionengine.model.input.SolutinStep.Having;
import com.drarenor.athena.executionengine.model.input.SolutinStep.Select;
import com.drarenor.athena.executionengine.model.input.SolutinStep.Sort;

import java.util.List;

import lombok.Data;

@Data
public class SolutionStepMetric {
    private String alias;
    private Integer count;
    /**
     * Kept as Object, so the model id and code accept any JSON value type.
     */
    private Object modelId;
    private Object modelCode;
    private String metric;
    private Filter filter;
    private Having having;
    private JSONObject computeList;
    private List<GroupBy> groupBy;
    private List<Sort> sort;
    private List<Select> select;
    private JSONArray data;
}
