package com.drarenor.athena.kmservice.action.metadata;

import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;

import java.util.Map;

import org.apache.commons.collections.MapUtils;

public abstract class ActionMetadataGeneratorBase {

    protected abstract ActionDefinitionDTO CreateInstance(Map<String, Object> actionQueryResult);

    public ActionDefinitionDTO Generate(Map<String, Object> actionQueryResult) {
        ActionDefinitionDTO metadataDTO = CreateInstance(actionQueryResult);
        metadataDTO.setActionId(MapUtils.getString(actionQueryResult, "actionId"));
        metadataDTO.setActionName(MapUtils.getString(actionQueryResult, "actionName", MapUtils.getString(actionQueryResult, "name")));
        metadataDTO.setProductLine(MapUtils.getString(actionQueryResult, "productLine"));
        metadataDTO.setSpName(MapUtils.getString(actionQueryResult, "spName"));
        metadataDTO.setActionTypeDescription(MapUtils.getString(actionQueryResult, "actionTypeDescription"));
        metadataDTO.setQuerySchema(actionQueryResult.get("querySchema"));
        metadataDTO.setMicroTrans(actionQueryResult.get("microTrans"));
        metadataDTO.setFixSetting(actionQueryResult.get("fixSetting"));
        metadataDTO.setApiMeta(actionQueryResult.get("apiMeta"));
        metadataDTO.setBizParamMeta(actionQueryResult.get("bizParamMeta"));
        metadataDTO.setActionMode(actionQueryResult.get("actionMode"));
        metadataDTO.setAggregation(actionQueryResult.get("aggregation"));
        return metadataDTO;
    }
}
