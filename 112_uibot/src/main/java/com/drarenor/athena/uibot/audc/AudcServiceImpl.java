/*
 * Client for the user-defined center API: each method posts to a path under the configured audc
 * URI through UiBotHttpUtil.post and receives the typed payload of the BaseResultDTO reply. Null
 * payloads are replaced with an empty ArrayList or an empty JSONObject, so callers get a non-null
 * value from each method.
 */
package com.drarenor.athena.uibot.audc;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.CommonSearchCondition;
import com.drarenor.athena.uibot.env.EnvProperties;
import com.drarenor.athena.uibot.param.resp.UserDefinedFieldsResponse;
import com.drarenor.athena.uibot.support.audc.AudcService;
import com.drarenor.athena.uibot.support.audc.domain.UserDefinedCenterMetadataResult;
import com.drarenor.athena.uibot.util.UiBotHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.stereotype.Service;

/**
 * 用户自定义中心(AUDC): 栏位顺序、排序条件与查询条件
 */
@Service
public class AudcServiceImpl implements AudcService {

    /**
     * Starts with '/', so getAudcUri() is joined directly in front of it; for example, the search
     * call posts to the audc URI followed by "/api/audc/v1/searchConditions".
     */
    private static final String BASE_URL = "/api/audc/v1/";

    @Autowired
    private EnvProperties envProperties;

    private String url(String path) {
        return envProperties.getAudcUri() + BASE_URL + path;
    }

    @Override
    public List<UserDefinedCenterMetadataResult> getFieldsSeqByUser(Map<String, Object> map, ExecuteContext executeContext) {
        // The caller's map is posted unchanged as the request body.
        List<UserDefinedCenterMetadataResult> result = UiBotHttpUtil.post(url("userDefined/fields/seq"), map,
                new ParameterizedTypeReference<BaseResultDTO<List<UserDefinedCenterMetadataResult>>>() {
                });
        return result == null ? new ArrayList<>() : result;
    }

    @Override
    public List<UserDefinedFieldsResponse> getFieldsByTaskId(List<String> taskId) {
        // The task id list itself is the request body, sent as a JSON array.
        List<UserDefinedFieldsResponse> result = UiBotHttpUtil.post(url("userDefined/fields/byTaskId"), taskId,
                new ParameterizedTypeReference<BaseResultDTO<List<UserDefinedFieldsResponse>>>() {
                });
        return result == null ? new ArrayList<>() : result;
    }

    @Override
    public JSONObject getOrderConditionsByUser(Map<String, Object> searchMap, ExecuteContext executeContext) {
        Map<String, Object> result = UiBotHttpUtil.post(url("userDefined/orderConditions"), searchMap,
                new ParameterizedTypeReference<BaseResultDTO<Map<String, Object>>>() {
                });
        // The payload map is converted to a json-lib JSONObject; a null payload gives an empty
        // JSONObject.
        return result == null ? new JSONObject() : JSONObject.fromObject(result);
    }

    @Override
    public List<CommonSearchCondition> getSearchConditions(String cloudId, String agentId, String tenantId, String userId) {
        // The four ids are wrapped in one map under matching keys; a null id stays in the map as
        // an entry with a null value.
        Map<String, Object> param = new HashMap<>();
        param.put("cloudId", cloudId);
        param.put("agentId", agentId);
        param.put("tenantId", tenantId);
        param.put("userId", userId);
        List<CommonSearchCondition> result = UiBotHttpUtil.post(url("searchConditions"), param,
                new ParameterizedTypeReference<BaseResultDTO<List<CommonSearchCondition>>>() {
                });
        return result == null ? new ArrayList<>() : result;
    }
}
