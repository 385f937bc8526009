/*
 * Converts a task-definition TmAction into a SubmitAction for the page. It copies the action's
 * display, schema, parameter and behaviour fields, then builds a service id from the given tenant
 * and the context's proxy token. It also applies the definition's extend parameters and
 * conditions. Attached actions are converted recursively with the same tenant, business unit and
 * context, so every action in the tree is built the same way. executeContext may be null: then the
 * service id gets no proxy token and no SubmitExecuteContext is set.
 */
package com.drarenor.athena.uibot.activity.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.SubmitExecuteContext;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.domain.ActionServiceId;
import com.drarenor.athena.uibot.util.SubmitActionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

/**
 * 将任务定义中的提交动作转换成页面可执行的提交动作
 */
@Service
public class SubmitActionCreateService {

    /**
     * businessUnit is used exactly as passed and is not read from the context;
     * TaskSubmitActionCreateService chooses between the backlog's and the context's unit.
     */
    public SubmitAction createSubmitAction(TmAction tmAction, String tenantId, Map<String, String> businessUnit, ExecuteContext executeContext) {
        SubmitAction submitAction = new SubmitAction();
        submitAction.setId(tmAction.getId());
        submitAction.setTitle(tmAction.getTitle());
        submitAction.setActionId(tmAction.getActionId());
        submitAction.setActionType(tmAction.getActionType());
        submitAction.setType(tmAction.getType());
        submitAction.setCategory(tmAction.getType());
        submitAction.setSchema(tmAction.getSchema());
        submitAction.setIsCustomize(tmAction.getIsCustomize());
        submitAction.setSearchInfos(tmAction.getSearchInfos());
        // The URL is stored both on the action and, below, as the service URI.
        submitAction.setUrl(tmAction.getUrl());
        // Copied into a new map so changes on the action do not reach the definition; a null map
        // becomes an empty one.
        submitAction.setParas(tmAction.getParas() == null ? new HashMap<>() : new HashMap<>(tmAction.getParas()));
        submitAction.setActionParams(tmAction.getActionParams());
        submitAction.setAppendRowBusinessUnitSelect(tmAction.getAppendRowBusinessUnitSelect());
        submitAction.setBusinessUnit(businessUnit);
        submitAction.setTrackCode(tmAction.getTrackCode());
        submitAction.setBackFills(tmAction.getBackFills());
        submitAction.setAddShowFileds(tmAction.getAddShowFileds());
        submitAction.setReturnText(tmAction.getReturnText());
        submitAction.setSubmitType(tmAction.getSubmitType());
        submitAction.setActionScript(tmAction.getActionScript());
        submitAction.setDefaultAction(tmAction.isDefaultAction());
        submitAction.setTargetDataState(tmAction.getTargetDataState());
        submitAction.setConfirm(tmAction.getConfirm());
        submitAction.setExecuteAfterCheckCompleted(tmAction.getExecuteAfterCheckCompleted());
        // Only overwritten when the definition has a value, so the action's current ignoreRule is
        // left as is otherwise.
        if (tmAction.getIgnoreRule() != null) {
            submitAction.setIgnoreRule(tmAction.getIgnoreRule());
        }
        ActionServiceId serviceId = new ActionServiceId();
        serviceId.setName(tmAction.getServiceName());
        serviceId.setServiceUri(tmAction.getUrl());
        serviceId.setTenant_id(tenantId);
        // Without a context the service id carries tenant, name and URL but no proxy token.
        if (executeContext != null) {
            serviceId.setProxyToken(executeContext.getProxyToken());
        }
        submitAction.setServiceId(serviceId);
        if (tmAction.getExtendParas() != null) {
            // The extend parameters are applied with the context, which may be null, after the
            // service id and business unit are already set.
            submitAction.executeExtendParas(tmAction.getExtendParas(), executeContext);
        }
        // Each attached action goes through this same method, so nesting depth follows the
        // definition and nested actions get the same tenant, business unit and context.
        if (CollectionUtils.isNotEmpty(tmAction.getAttachActions())) {
            List<SubmitAction> attachActions = new ArrayList<>();
            for (TmAction attachAction : tmAction.getAttachActions()) {
                attachActions.add(createSubmitAction(attachAction, tenantId, businessUnit, executeContext));
            }
            submitAction.setAttachActions(attachActions);
        }
        // Conditions are set after all other fields and attached actions are built.
        SubmitActionUtil.setCondition(tmAction, submitAction);
        if (executeContext != null) {
            // Built with a null second argument; TaskSubmitActionCreateService replaces it on the
            // top-level action with one that carries the backlog.
            submitAction.setExecuteContext(SubmitExecuteContext.create(executeContext, null));
        }
        return submitAction;
    }
}
