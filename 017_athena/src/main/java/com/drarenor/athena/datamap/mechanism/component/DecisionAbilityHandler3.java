/*
 * Writes an open-window decision into a tenant adaptation of a task's page. apply clears earlier
 * results through unapply, then loads the task for the decision's task code and then the task's
 * page. It saves an adaptation whose JSON path targets openWindowDefine on the operations whose
 * applyToField matches the decision, with the suggested action as value. Nothing is saved when the
 * task, its page code or the page is missing.
 */
package com.drarenor.athena.datamap.mechanism.component;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.athena.datamap.mechanism.MechanismHelpService;
import com.drarenor.athena.datamap.mechanism.support.BindingContext;
import com.drarenor.athena.datamap.service.inner.DataMapPickService;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.domain.core.TenantObjectAdaptation;
import com.drarenor.athena.domain.core.view.PageView;
import com.drarenor.athena.kmservice.service.DataPickService;
import com.drarenor.athena.mechanism.bo.DecisionAbilityBO;
import com.drarenor.athena.mechanism.common.MechanismAbility;
import com.drarenor.athena.mechanism.entity.OpenWindowDecision;

import java.util.HashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

@Deprecated
@Service
public class DecisionAbilityHandler3   {

    @Autowired
    @Qualifier("dataMapSystem")
    MongoTemplate mongoTemplate;

    @Autowired DataMapPickService dataPickService;

    @Autowired MechanismHelpService mechanismHelpService;


    public void apply(MechanismAbility ability, BindingContext context) throws DWException {
        // unapply runs first so that applying again does not stack adaptations from an earlier
        // run.
        unapply(ability,context);
        String tenantId = context.getTenantId();
        String pluginId = context.getPluginId();
        DecisionAbilityBO bo = (DecisionAbilityBO)ability;
        OpenWindowDecision openWindowDecision = bo.getOpenWindowDecision();

        //获取task
        Task task = dataPickService.findBetter(openWindowDecision.getTaskCode(),Task.class);
        // Both the task and its page code must exist; otherwise apply ends after clearing.
        if(null != task && null != task.getPageCode()){
            //获取页面
            PageView pageView = dataPickService.findByCode(task.getPageCode(), PageView.class);
            if(null != pageView){
                TenantObjectAdaptation tenantObjectAdaptation = new TenantObjectAdaptation();
                // businessKey and attribute are both suggestAction, and ext keeps applyToField and
                // target alongside the value.
                tenantObjectAdaptation.setBusinessKey("suggestAction");
                tenantObjectAdaptation.setExt(new HashMap<>());
                tenantObjectAdaptation.getExt().put("applyToField",openWindowDecision.getApplyToField());
                tenantObjectAdaptation.getExt().put("target",openWindowDecision.getTarget());
                tenantObjectAdaptation.setTenantId(tenantId);
                tenantObjectAdaptation.setPluginId(pluginId);
                tenantObjectAdaptation.setCode(pageView.getCode());
                tenantObjectAdaptation.setDateType("object");
                tenantObjectAdaptation.setOp("put");
                // Example: applyToField qty gives
                // $.pages.task-detail.dataStates[*].operations[?(@.applyToField=='qty')].openWindowDefine,
                // so every data state of the task-detail page is covered.
                String path = "$.pages.task-detail.dataStates[*].operations[?(@.applyToField=='"+openWindowDecision.getApplyToField()+"')].openWindowDefine";
                tenantObjectAdaptation.setPath(path);
                tenantObjectAdaptation.setAttribute("suggestAction");
                tenantObjectAdaptation.setValue(openWindowDecision.getSuggestAction());
                // Saved to the PageView adaptation collection, with op put acting on the
                // suggestAction attribute at the path above.
                dataPickService.tenantTemplate().save(tenantObjectAdaptation, DataPickService.tableTenantObjectAdaptation(PageView.class));
            }

        }


    }

    /**
     * Clearing goes through the shared helper and depends only on the binding context.
     */
    public void unapply(MechanismAbility ability, BindingContext context) throws DWException {
        DecisionAbilityBO bo = (DecisionAbilityBO)ability;
        mechanismHelpService.unapplyCommon(context);
    }
}
