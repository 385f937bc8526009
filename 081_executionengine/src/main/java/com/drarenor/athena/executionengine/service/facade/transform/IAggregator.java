/*
 * Declares the two steps of rebuilding nested API results: deriving a name-to-MetaNode map from
 * parameter metadata, then aggregating flat rows level by level into a JSONObject.
 */
package com.drarenor.athena.executionengine.service.facade.transform;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.model.ParamElement;

import java.util.List;
import java.util.Map;

/**
 * API返回结果中的聚合操作.
 */
public interface IAggregator {

    void processAggregation(JSONObject json, List<Map<String, Object>> polyData, int level, int maxDepth, Map<String, MetaNode> nodeMap);
    Map<String, MetaNode> analyzeAPIMetaData(List<ParamElement> paramElements);

}
