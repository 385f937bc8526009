package com.drarenor.athena.agiledataquery.service;

import java.util.List;

/**
 * Looks up dimension fields for a mechanism.
 */
public interface IAssistDimensionService {
    /**
     * 查询维度字段
     * @param mechanism_code 机制编号
     * @param code 当前维度对应的code
     * @return
     * @throws Exception
     */
    Object postQueryAssistDimension(String mechanism_code, List<String> code) throws Exception;
}
