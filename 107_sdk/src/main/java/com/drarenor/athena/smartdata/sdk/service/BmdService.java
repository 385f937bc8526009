package com.drarenor.athena.smartdata.sdk.service;

import java.util.Map;

/**
 * @apiNote 业务中台接口
 */
public interface BmdService {

    /**
     * 业务中台 - 模型数据查询
     */
    Map<String, Object> getBmdModelDataQuery(Map<String, Object> querySchema, String tenantId, String locale, String userToken,String userId,String routerKey,String messageId);
}
