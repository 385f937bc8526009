package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.DWService;

import java.util.List;

/**
 * Its single query method declares Exception, so callers must handle any checked exception.
 */
public interface IAssistDimensionService extends DWService {


    /**
     * 查询辅助维度
     *
     * @param dimension 维度
     * @param nodeIds   node id
     * @return
     */
    Object postQueryAssistDimension(String dimension, List<String> nodeIds) throws Exception;
}
