package com.drarenor.athena.agiledataquery.service;

import java.util.List;

/**
 * 行动计划接口
 */
public interface IActionService {

    /**
     * Returns the shape type of the last node reached from the report design of nodeType through the given report relations.
     */
    String postFindLastNodeShapeType(String nodeType,String reportRelationFir,String reportRelationSec,String reportRelationThi,String reportRelationFou);



    Object postMetaDataStruct(List<String> actionIds) throws Exception;

    Object postMetricActionData(List<String> actionIds) throws Exception;
    /**
     * 查询行动计划的入参，返回结果，同时返回data_set的元数据以及隶属模型的元数据
     * @param actionId  action_code
     * @return
     */
    Object getMetadata(String actionId);

    /**
     * The execution path of the tenant's action, given the action and system parameters already held.
     */
    Object postQueryExecutionPath(String actionId, String tenantId, List<String> existingActionParams, List<String> existingSysParams);
}
