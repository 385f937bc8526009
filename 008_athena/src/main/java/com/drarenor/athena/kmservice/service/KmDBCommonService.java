/*
 * Declares the lookups for action recast lists, standard parameter mappings and action metadata;
 * the execution-path service uses the first two, keyed by action id and tenant version.
 */
package com.drarenor.athena.kmservice.service;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.kg.action.ActionMetadata;
import com.drarenor.athena.domain.monitorRule.secondCalculate.ActionRecast;

import java.util.List;

public interface KmDBCommonService {

    /**
     * 根据actionId，获取重新计算信息
     * @param actionIds
     * @return
     */
    List<ActionRecast> getActionRecastListByActionIds(List<String> actionIds);

    /**
     * 根据actionId和版本号获取标准参数映射
     * @param actionId
     * @param tenantVersion
     * @return
     */
    JSONObject getAgiledataParameterPappingByCodeAndVersion(String actionId, String tenantVersion);

    /**
     * 根据actionId查询对应的行动元数据
     * @param actionId
     * @return
     */
    ActionMetadata getActionMetadataByActionId(String actionId);
}
