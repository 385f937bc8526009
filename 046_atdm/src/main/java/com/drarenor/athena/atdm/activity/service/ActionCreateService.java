/*
 * Turns a design-time action into a SubmitAction ready to run, tagged with the ESP category and
 * bound to the caller's tenant and business unit.
 */
package com.drarenor.athena.atdm.activity.service;

import com.drarenor.athena.atdm.UiBotConstants;
import com.drarenor.athena.atdm.activity.domain.TmAction;
import com.drarenor.athena.atdm.datasource.domain.ActionServiceId;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import org.springframework.stereotype.Service;

import java.util.HashMap;
import java.util.Map;

/**
 * 由设计时的动作(TmAction)生成可执行的提交动作
 */
@Service
public class ActionCreateService {

    public SubmitAction createEspSubmitAction(String tenantId, Map<String, String> businessUnit, TmAction tmAction) {
        SubmitAction submitAction = new SubmitAction();
        submitAction.setActionId(tmAction.getActionId());
        submitAction.setCategory(UiBotConstants.ACTION_CATEGORY_ESP);
        submitAction.setActionType(tmAction.getType());
        submitAction.setBusinessUnit(businessUnit);
        submitAction.setActionParams(tmAction.getActionParams());
        // Copies the fixed parameters into a fresh map, so that adding parameters to the submit
        // action leaves the action's own map alone; a null map becomes an empty one, so callers
        // can put into paras without a null check.
        submitAction.setParas(tmAction.getParas() == null ? new HashMap<>() : new HashMap<>(tmAction.getParas()));
        submitAction.setUrl(tmAction.getUrl());
        ActionServiceId serviceId = new ActionServiceId();
        // The service id pairs the tenant with the action's service name; no service URI is set
        // here, while TmDataSourceService puts the action URL into the service id of query
        // actions.
        serviceId.setTenant_id(tenantId);
        serviceId.setName(tmAction.getServiceName());
        submitAction.setServiceId(serviceId);
        return submitAction;
    }
}
