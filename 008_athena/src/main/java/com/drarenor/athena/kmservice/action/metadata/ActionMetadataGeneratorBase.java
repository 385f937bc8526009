/*
 * Template that turns one action query-result map into an action definition. Generate first calls
 * the subclass's CreateInstance, which builds the typed definition and sets its type; then it
 * copies the fields shared by every action type onto it and attaches request and response
 * definitions. Because CreateInstance runs first, subtype fields and shared fields end up on the
 * same object.
 */
package com.drarenor.athena.kmservice.action.metadata;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionRequestDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionResponseDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ApiDataFieldDefinitionDTO;

import java.util.Map;

import org.apache.commons.collections.MapUtils;

public abstract class ActionMetadataGeneratorBase {

    /**
     * Must return a non-null definition, because Generate sets fields on it right away;
     * subtype-specific keys are read here.
     */
    protected abstract ActionDefinitionDTO CreateInstance(Map<String, Object> actionQueryResult);

    public ActionDefinitionDTO Generate(Map<String, Object> actionQueryResult) {
        ActionDefinitionDTO metadataDTO = CreateInstance(actionQueryResult);
        metadataDTO.setActionId(MapUtils.getString(actionQueryResult, "actionId"));
        // Falls back to the "name" key when "actionName" is absent; for example, {name: "x"} gives
        // actionName "x".
        metadataDTO.setActionName(MapUtils.getString(actionQueryResult, "actionName", MapUtils.getString(actionQueryResult, "name")));
        metadataDTO.setProductLine(MapUtils.getString(actionQueryResult, "productLine"));
        metadataDTO.setSpName(MapUtils.getString(actionQueryResult, "spName"));
        metadataDTO.setActionTypeDescription(MapUtils.getString(actionQueryResult, "actionTypeDescription"));
        // These keys are copied as raw objects, with no conversion or validation.
        metadataDTO.setQuerySchema(actionQueryResult.get("querySchema"));
        metadataDTO.setMicroTrans(actionQueryResult.get("microTrans"));
        metadataDTO.setFixSetting(actionQueryResult.get("fixSetting"));
        metadataDTO.setApiMeta(actionQueryResult.get("apiMeta"));
        metadataDTO.setBizParamMeta(actionQueryResult.get("bizParamMeta"));
        metadataDTO.setActionMode(actionQueryResult.get("actionMode"));
        metadataDTO.setAggregation(actionQueryResult.get("aggregation"));
        ActionRequestDefinitionDTO request = new ActionRequestDefinitionDTO();
        // request_parameters is a JSON array string; a missing key defaults to "[]", so the
        // parameters become an empty list.
        request.setParameters(JSON.parseArray(MapUtils.getString(actionQueryResult, "request_parameters", "[]"), ApiDataFieldDefinitionDTO.class));
        metadataDTO.setRequest(request);
        ActionResponseDefinitionDTO response = new ActionResponseDefinitionDTO();
        // Unlike the request, no default is given for a missing response_object.
        response.setData(JSON.parseObject(MapUtils.getString(actionQueryResult, "response_object"), ApiDataFieldDefinitionDTO.class));
        metadataDTO.setResponse(response);
        return metadataDTO;
    }
}
