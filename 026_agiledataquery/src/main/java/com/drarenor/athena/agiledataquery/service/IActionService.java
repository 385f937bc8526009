package com.drarenor.athena.agiledataquery.service;

import java.util.List;

/**
 * 行动计划接口
 */
public interface IActionService {

    /**
     * Returns the shape type of the last node reached from nodeId in the given direction.
     */
    String postFindLastNodeShapeType(String direction,String nodeId,String actionCode,String start,String end);



    Object postMetaDataStruct(List<String> codes) throws Exception;

    Object postMetricActionData(List<String> codes) throws Exception;
    /**
     * 查询行动计划的入参，返回结果，同时返回data_set的元数据以及隶属模型的元数据
     * @param code  action_code
     * @return
     */
    Object getMetadata(String code);

    /**
     * Direction-based path query over the given node and edge lists.
     */
    Object postQueryExecutionPath(String direction, String obj, List<String> nodes, List<String> edges);
}
