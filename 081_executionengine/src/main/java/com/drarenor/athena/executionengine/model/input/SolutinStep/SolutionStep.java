/*
 * One query step in SQL-like parts: select, source dataset, filter, having, group by, joins,
 * unions, sort and a row limit, plus a JSON list of computations; sub-queries nest further steps.
 */
package com.drarenor.athena.executionengine.model.input.SolutinStep;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.Data;

@Data
public class SolutionStep {
    private String alias;
    private JSONObject computeList;
    private List<Select> select;
    private DatasetObject datasetObject;
    private Filter filter;
    private Having having;
    private List<GroupBy> groupby;
    private List<Join> join;
    private List<Union> union;
    private List<Sort> sort;
    private Integer limit;
}
