package com.drarenor.athena.atdm.datasource.datasource.proxy;

import java.util.List;
import java.util.Map;

/**
 * 数据一致性 mongodb 操作
 */
public interface DataUniformityMongodbService {

    /**
     * 依据 tenantId 和 bkIds，在 mongodb 获取交易数据
     * @param tenantId
     * @param bkIds
     * @return
     */
    List<Map> selectTransactionData(String tenantId, List<String> bkIds);

    /**
     * 依据 tenantId 和 UpdateParamDTOList，更新 mongodb 交易数据的 dealType 字段
     * @param tenantId
     * @param updateParamDTOList
     */
    void updateDealType(String tenantId, List<Map<String, Object>> updateParamDTOList);

    /**
     * 根据 tenantId 和 cardIds，获取对应的 BK id
     * @param tenantId
     * @param cardIds
     * @return
     */
    List<Map> getBkByCardId(String tenantId, List<Long> cardIds);

    /**
     * 根据 tenantId 和 updateParamDTOList，更新 mongodb 交易数据的 completedDesc 和 completed 字段
     * @param tenantId
     * @param updateParamDTOList
     */
    void updateCompleted(String tenantId, List<Map<String, Object>> updateParamDTOList);

    /**
     * 存储提交的数据
     * @param appId
     * @param tenantId
     * @param docVO
     */
    void recordSubmittedData(String appId, Long tenantId, Map<String, Object> docVO);
}
