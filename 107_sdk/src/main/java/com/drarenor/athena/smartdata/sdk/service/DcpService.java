package com.drarenor.athena.smartdata.sdk.service;

import java.util.List;
import java.util.Map;

/**
 * @apiNote 边缘数据中台接口
 */
public interface DcpService {

    /**
     * 边缘数据中台 - 获取服务数据
     */
    Map<String, Object> getDcpModelDataQuery(Map<String, Object> querySchema, String tenantId, String locale, String userToken,
                                             String userId,String routerKey,List<Map<String, Object>> eocMaps, List<String> roles,String messageId);

    /**
     * 边缘数据中台 - 获取服务数据（SQL语句查询）
     */
    Map<String, Object> getDcpModelDataQueryBySQL(Map<String, Object> param, String tenantId, String locale, String userToken, String userId, String routerKey);

    /**
     * 边缘数据中台 - 获取总条数
     */
    Integer countDcpModelDataQuery(Map<String, Object> querySchema, String tenantId, String locale, String userToken,
                                   String userId,String routerKey,List<Map<String, Object>> eocMaps, List<String> roles, String messageId);
}
