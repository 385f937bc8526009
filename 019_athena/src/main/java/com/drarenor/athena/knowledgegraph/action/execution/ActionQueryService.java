/*
 * Finds an action by id in the graph repository for a tenant and version, reduces the rows to one
 * per action, and passes its labels plus a map of the action's fields to the KM action client. The
 * client builds either an execution or a metadata definition from them. The single-action methods
 * fetch the tenant's version from KgInnerService, while the list method takes it from the caller.
 * A missing action throws a DWException before the client is called.
 */
package com.drarenor.athena.knowledgegraph.action.execution;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.athena.kg.action.ActionLabel;
import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionExecutionDTO;
import com.drarenor.athena.kmservice.action.metadata.KmActionClient;
import com.drarenor.athena.kmservice.utils.I18nUtils;
import com.drarenor.athena.kmservice.utils.MergeUtil;
import com.drarenor.athena.knowledgegraph.service.KgInnerService;
import com.drarenor.athena.repository.neo4j.ActionRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Execution and metadata definitions of actions found in the graph for a tenant.
 */
@Service
public class ActionQueryService {

    @Autowired
    private ActionRepository actionRepository;

    @Autowired
    private KmActionClient actionClient;

    @Autowired
    private KgInnerService kgInnerService;

    public ActionExecutionDTO queryActionExeution(String actionId, String tenantId) throws Exception {
        ActionLabel actionLabel = findAction(actionId, tenantId, kgInnerService.getTenantVersion(tenantId));
        return actionClient.doHandlerExecution(actionLabel.getActionLabels(), matched(actionLabel, tenantId));
    }

    /**
     * Actions are resolved one by one in input order. The first id not found throws, and nothing
     * built up to that point is returned.
     */
    public List<ActionExecutionDTO> queryActionExeutionList(List<String> actionIds, String tenantId, String tenantVersion) throws Exception {
        List<ActionExecutionDTO> result = new ArrayList<>();
        for (String actionId : actionIds) {
            ActionLabel actionLabel = findAction(actionId, tenantId, tenantVersion);
            result.add(actionClient.doHandlerExecution(actionLabel.getActionLabels(), matched(actionLabel, tenantId)));
        }
        return result;
    }

    public ActionDefinitionDTO queryActionMetadataInfo(String actionId, String tenantId) throws Exception {
        ActionLabel actionLabel = findAction(actionId, tenantId, kgInnerService.getTenantVersion(tenantId));
        return actionClient.doHandlerMetadata(actionLabel.getActionLabels(), matched(actionLabel, tenantId));
    }

    private ActionLabel findAction(String actionId, String tenantId, String tenantVersion) throws Exception {
        List<ActionLabel> actionAndLabels = actionRepository.getActionAndLabels(actionId, tenantId, tenantVersion);
        // Rows sharing an action id are reduced by MergeUtil using each row's sourceLevel; which
        // row wins is decided there.
        actionAndLabels = MergeUtil.excludeWithSameCode(actionAndLabels, actionLabel -> actionLabel.getAction().getActionId(), actionLabel -> actionLabel.getAction().getSourceLevel());
        if (actionAndLabels.isEmpty()) {
            throw new DWException("P.KG.500.0001", I18nUtils.getValue("knowledgegraph.actionNotFound", actionId, tenantId));
        }
        // Only the first remaining row is used.
        return actionAndLabels.get(0);
    }

    private Map<String, Object> matched(ActionLabel actionLabel, String tenantId) {
        // A round trip through JSON turns the action into a plain map of its serialised
        // properties, so tenantId can be added without touching the action object.
        Map<String, Object> actionMatched = JSONObject.parseObject(JSONObject.toJSONString(actionLabel.getAction()), Map.class);
        actionMatched.put("tenantId", tenantId);
        return actionMatched;
    }
}
