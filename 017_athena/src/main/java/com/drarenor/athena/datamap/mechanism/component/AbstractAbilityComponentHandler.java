/*
 * Base of mechanism component handlers. handlerApply and handlerUnApply turn the incoming DTO into
 * a typed ability plus a binding context for the current tenant, pass both to the subclass's apply
 * or unapply, and return the same DTO. Subclasses build rules with helper steps: buildContext
 * prepares a parse context for a limit ability. For an assign ability, buildTaskFlow,
 * applyVariables and endTaskFlow are used in that order to splice pre-activities in after a task
 * flow's start node, gather link variables, and save the edited task for the tenant and plugin.
 */
package com.drarenor.athena.datamap.mechanism.component;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.athena.datamap.mechanism.MechanismHelpService;
import com.drarenor.athena.datamap.mechanism.support.BindingContext;
import com.drarenor.athena.datamap.mechanism.support.MechanismParseContext;
import com.drarenor.athena.datamap.service.inner.DataMapPickService;
import com.drarenor.athena.datamap.service.inner.PluginService;
import com.drarenor.athena.domain.component.ComponentTypeEnum;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.domain.core.flow.FlowGraph;
import com.drarenor.athena.domain.core.flow.FlowLink;
import com.drarenor.athena.domain.core.flow.FlowNode;
import com.drarenor.athena.kmservice.utils.ServiceUtils;
import com.drarenor.athena.mechanism.bo.AssignAbilityBo;
import com.drarenor.athena.mechanism.bo.LimitAbilityBo;
import com.drarenor.athena.mechanism.common.MechanismAbility;
import com.drarenor.athena.mechanism.common.MechanismVariable;
import com.drarenor.athena.mechanism.dto.MechanismComponentDTO;
import com.drarenor.athena.mechanism.widgets.ActivityWidget;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * A component handler for one mechanism ability: the component's ability is read as its BO and
 * applied or unapplied within a binding context of the tenant and plugin.
 */
public abstract class AbstractAbilityComponentHandler implements ComponentHandler {

    @Autowired
    protected MechanismHelpService mechanismHelpService;

    @Autowired
    protected PluginService pluginService;

    @Autowired
    private DataMapPickService flowPickService;

    /**
     * For MechanismLimit and MechanismAssign components, the ability arrives already converted to
     * LimitAbilityBo or AssignAbilityBo, so subclasses can cast it.
     */
    public abstract void apply(MechanismAbility ability, BindingContext context) throws Exception;

    public abstract void unapply(MechanismAbility ability, BindingContext context) throws DWException;

    @Override
    public Object handlerApply(MechanismComponentDTO componentDTO) throws Exception {
        apply(ability(componentDTO), bindingContext(componentDTO));
        return componentDTO;
    }

    @Override
    public Object handlerUnApply(MechanismComponentDTO componentDTO) throws Exception {
        unapply(ability(componentDTO), bindingContext(componentDTO));
        return componentDTO;
    }

    /**
     * Picks the target class from the component type, then lets convert do the rest.
     */
    protected MechanismAbility ability(MechanismComponentDTO componentDTO) {
        Class<? extends MechanismAbility> clazz = MechanismAbility.class;
        // The type is compared with the enum names ignoring case, and any other type converts to
        // the base MechanismAbility.
        if (ComponentTypeEnum.MechanismLimit.name().equalsIgnoreCase(componentDTO.getType())) {
            clazz = LimitAbilityBo.class;
        } else if (ComponentTypeEnum.MechanismAssign.name().equalsIgnoreCase(componentDTO.getType())) {
            clazz = AssignAbilityBo.class;
        }
        // Gives null when the DTO has no ability, and returns the object unchanged when it already
        // has the chosen class.
        return mechanismHelpService.convert(componentDTO.getAbility(), clazz);
    }

    protected BindingContext bindingContext(MechanismComponentDTO componentDTO) {
        BindingContext context = new BindingContext();
        // The tenant comes from the current service context, while every other field is copied
        // from the DTO.
        context.setTenantId(ServiceUtils.getTenantId());
        context.setPluginId(componentDTO.getPluginId());
        context.setMechanismCode(componentDTO.getMechanismCode());
        context.setMechanismVersion(componentDTO.getMechanismVersion());
        context.setParam(componentDTO.getParam());
        context.setMechanismVariables(componentDTO.getMechanismVariables());
        return context;
    }

    /**
     * 限制能力的解析上下文：项目来源的页面目标为 start_ 加目标编码
     */
    protected MechanismParseContext buildContext(LimitAbilityBo bo, BindingContext context) {
        MechanismParseContext parseContext = new MechanismParseContext();
        parseContext.setSourceWidget(bo.getCheckSource());
        parseContext.setBo(bo);
        parseContext.setBindingContext(context);
        // The check source is required here, because its target is read right away.
        parseContext.setSourceTarget(bo.getCheckSource().getTarget());
        // For a project source with target P001 the project page target becomes start_P001; other
        // source types leave it unset.
        if ("projectSource".equals(bo.getCheckSource().getType())) {
            parseContext.setProjectPageTarget("start_" + bo.getCheckSource().getTarget());
        }
        return parseContext;
    }

    /**
     * 把前置活动接到任务流程的开始节点之后；返回的上下文的 lastLink 从最后一个前置活动出发，由 endTaskFlow 接回原来的下一节点
     */
    protected MechanismParseContext buildTaskFlow(AssignAbilityBo bo, BindingContext context) throws DWException {
        MechanismParseContext parseContext = new MechanismParseContext();
        parseContext.setSourceWidget(bo.getCheckSource());
        parseContext.setBo(bo);
        parseContext.setBindingContext(context);
        parseContext.setSourceTarget(bo.getCheckSource().getTarget());
        // The task is loaded by the check source's target code, and a missing task or flow ends
        // with DWException.
        Task task = flowPickService.findByCode(bo.getCheckSource().getTarget(), Task.class);
        if (task == null || task.getFlow() == null) {
            throw new DWException("task flow not found: " + bo.getCheckSource().getTarget());
        }
        FlowGraph flow = task.getFlow();
        // Uses the first node of type start and the first link leaving it; the flow is edited in
        // place on the loaded task.
        FlowNode start = flow.getNodes().stream().filter(node -> "start".equals(node.getType())).findFirst()
                .orElseThrow(() -> new DWException("start node not found in task flow: " + task.getCode()));
        FlowLink startLink = flow.getLinks().stream().filter(link -> start.getId().equals(link.getFrom())).findFirst()
                .orElseThrow(() -> new DWException("no link from start node in task flow: " + task.getCode()));
        // Removing the start's outgoing link makes room for the pre-activities between start and
        // its old successor, whose id is kept as the end state.
        flow.getLinks().remove(startLink);
        parseContext.setTask(task);
        parseContext.setFlow(flow);
        parseContext.setStartState(start.getId());
        parseContext.setEndState(startLink.getTo());
        // lastLink always has a from but no to yet; each pass points it at the new node, adds it
        // to the flow, and opens the next link from that node.
        FlowLink lastLink = FlowLink.builder().from(start.getId()).build();
        // For pre-activities A and B this adds start→A and A→B and returns an open link from B;
        // with none, the open link still leaves start, so endTaskFlow restores the original start
        // link.
        for (ActivityWidget activity : bo.getPreActivities()) {
            FlowNode node = new FlowNode();
            // The activity code serves as both node id and activity code.
            node.setId(activity.getCode());
            node.setActivityCode(activity.getCode());
            node.setName(activity.getName());
            node.setType("activity");
            flow.getNodes().add(node);
            lastLink.setTo(activity.getCode());
            flow.getLinks().add(lastLink);
            lastLink = FlowLink.builder().from(activity.getCode()).build();
        }
        parseContext.setLastLink(lastLink);
        return parseContext;
    }

    /**
     * 把 lastLink 接回开始节点原来的下一节点，任务作为本插件的租户对象保存
     */
    protected void endTaskFlow(FlowLink lastLink, MechanismParseContext parseContext) {
        // Closes the open link to the start node's former successor; until this runs, the flow
        // stays cut after the last pre-activity and the task is not saved.
        lastLink.setTo(parseContext.getEndState());
        parseContext.getFlow().getLinks().add(lastLink);
        Task task = parseContext.getTask();
        // Before saving, the id is cleared and tenant and plugin are set from the binding context,
        // marking the task as this plugin's object for the tenant.
        task.setId(null);
        task.setTenantId(parseContext.getBindingContext().getTenantId());
        task.setPluginId(parseContext.getBindingContext().getPluginId());
        flowPickService.saveTenantObject(task, Task.class);
    }

    /**
     * 把变量追加到连线的变量列表，返回新的连线
     */
    protected FlowLink applyVariables(FlowLink lastLink, List<MechanismVariable> variables, MechanismParseContext parseContext) {
        // Leaves lastLink unchanged by building a new link: a copy of its from, to and condition,
        // or, when lastLink is null, an open link from the source target.
        FlowLink link = lastLink == null ? FlowLink.builder().from(parseContext.getSourceTarget()).build()
                : FlowLink.builder().from(lastLink.getFrom()).to(lastLink.getTo()).condition(lastLink.getCondition()).build();
        // Keeps the existing variables first and appends the new ones without removing duplicates,
        // so [a] plus [b, c] gives [a, b, c].
        List<MechanismVariable> all = new ArrayList<>();
        if (lastLink != null && lastLink.getVariables() != null) {
            all.addAll(lastLink.getVariables());
        }
        all.addAll(variables);
        link.setVariables(all);
        return link;
    }
}
