/*
 * Declares field and search-condition lookups: per-user field sequences and order conditions, both
 * taking the caller's ExecuteContext; field definitions for a list of task ids; and common search
 * conditions for one cloud, agent, tenant and user.
 */
package com.drarenor.athena.uibot.support.audc;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.CommonSearchCondition;
import com.drarenor.athena.uibot.param.resp.UserDefinedFieldsResponse;
import com.drarenor.athena.uibot.support.audc.domain.UserDefinedCenterMetadataResult;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public interface AudcService {

    List<UserDefinedCenterMetadataResult> getFieldsSeqByUser(Map<String, Object> map, ExecuteContext executeContext);

    List<UserDefinedFieldsResponse> getFieldsByTaskId(List<String> taskId);

    /**
     * 查询栏位查询顺序和 排序条件
     * @param searchMap
     * @return
     */
    JSONObject getOrderConditionsByUser(Map<String, Object> searchMap, ExecuteContext executeContext);

    /**
     * All four ids are plain strings in the order cloud, agent, tenant, user, so a swapped
     * argument still compiles.
     */
    List<CommonSearchCondition>getSearchConditions(String cloudId,String agentId,String tenantId,String userId);
}
