/*
 * Applies and removes a version 2.0 limit mechanism for one tenant and plugin, and parses limit
 * scenes from API info. apply always starts with unapply, which drops the plugin binding and the
 * tenant object adaptations left by an earlier binding, so rebinding the same ability does not
 * stack entries. It then works out a page code from the check source and lets reminder strategies
 * take their own path, which writes a submit-action parameter adaptation. Without a handled
 * reminder, it runs the limit-condition judge parser over the stored page view, adds mechanism
 * parameters and saves the page as a tenant object. parseScene runs a condition parser first and
 * calls the action parser only when the condition passes.
 */
package com.drarenor.athena.datamap.mechanism.component;

import com.alibaba.fastjson.JSON;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.athena.datamap.mechanism.convert.HooksInfo;
import com.drarenor.athena.datamap.mechanism.convert.MechanismParserFactory;
import com.drarenor.athena.datamap.mechanism.convert.parsers.judgeBasis.JudgeBasisParser;
import com.drarenor.athena.datamap.mechanism.limithandler.LimitCommonUtil;
import com.drarenor.athena.datamap.mechanism.limithandler.ReminderLimitHandler;
import com.drarenor.athena.datamap.mechanism.support.BindingContext;
import com.drarenor.athena.datamap.mechanism.support.MechanismParseContext;
import com.drarenor.athena.datamap.service.inner.DataMapPickService;
import com.drarenor.athena.datamap.service.inner.PluginService;
import com.drarenor.athena.datamap.spi.DataMapKgService;
import com.drarenor.athena.datamap.spi.PresetLibraryService;
import com.drarenor.athena.domain.component.ComponentTypeEnum;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.domain.core.TenantObjectAdaptation;
import com.drarenor.athena.domain.core.flow.FlowLink;
import com.drarenor.athena.domain.core.view.PageUIElement;
import com.drarenor.athena.domain.core.view.PageView;
import com.drarenor.athena.domain.definition.actions.ActionParam;
import com.drarenor.athena.domain.plugin.PluginBindingPo;
import com.drarenor.athena.kmservice.service.DataPickService;
import com.drarenor.athena.mechanism.bo.LimitAbilityBo;
import com.drarenor.athena.mechanism.common.MechanismAbility;
import com.drarenor.athena.mechanism.common.MechanismEnum;
import com.drarenor.athena.mechanism.dto.MechanismApiInfoDTO;
import com.drarenor.athena.mechanism.dto.MechanismComponentDTO;
import com.drarenor.athena.mechanism.widgets.PlanWidget;
import com.drarenor.athena.mechanism.widgets.SourceWidget;
import com.drarenor.athena.mechanism.widgets.choose.SingleStrategyWidget;
import com.drarenor.athena.mechanism.widgets.plan.ReminderPlan;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * @see {@link ComponentTypeEnum#MechanismLimit}
 */
@Service
public class LimitAbilityHandler extends AbstractAbilityComponentHandler {

    private static final Logger log = LoggerFactory.getLogger(LimitAbilityHandler.class);
    /**
     * Used by unapply to drop the tenant's plugin binding before any adaptation is deleted.
     */
    @Autowired
    PluginService pluginService;
    @Autowired
    @Qualifier("dataMapSystem")
    MongoTemplate mongoTemplate;
    /**
     * Reads tasks and page views, and gives the tenant template that adaptations are saved to and
     * that unapply removes them from.
     */
    @Autowired
    DataMapPickService dataPickService;
    /**
     * Does the plugin-removal step on both apply paths and adds mechanism parameters on the
     * page-view path.
     */
    @Autowired
    LimitCommonUtil limitCommonUtil;

    @Autowired
    PresetLibraryService presetLibraryService;

    @Autowired
    DataMapKgService dataMapKgService;

    /**
     * Looks up parsers by type code: the judge parser for apply, and the condition and action
     * parsers for parseScene.
     */
    @Autowired
    MechanismParserFactory mechanismParserFactory;
    /**
     * Decides which strategies are reminder strategies and handles them; its accept is used by
     * both preHandleReminder and setActionParams.
     */
    @Autowired
    ReminderLimitHandler reminderLimitHandler;

    /**
     * Clears earlier state, then binds the ability along one of two paths. The reminder check runs
     * before the page view is read, so a handled reminder ends apply without touching the page
     * view even when one exists. An ability that is not a LimitAbilityBo fails at the cast with a
     * ClassCastException.
     */
    @Override
    public void apply(MechanismAbility ability, BindingContext context) throws Exception {
        // Runs first so that stale bindings and adaptations for this tenant, plugin and source
        // code are gone before new ones are written.
        unapply(ability, context);
        LimitAbilityBo bo = (LimitAbilityBo) ability; // 显式转换
        MechanismParseContext parseContext = buildContext(bo, context);

        String taskCode = bo.getCheckSource().getTarget();
        String pageCode = null;
        // The page code depends on the source type. For taskSource it comes from the stored task,
        // and for projectSource it is built from the target, so target P1 gives start_P1. Any
        // other type, such as dataEntrySource, leaves it null, which means only the reminder path
        // can do work.
        if (parseContext.getSourceWidget().getType().equalsIgnoreCase("taskSource")) {
            Task task = dataPickService.findBetter(taskCode, Task.class);
            // A missing task leaves pageCode null instead of failing.
            pageCode = (task == null ? null : task.getPageCode());
        } else if (parseContext.getSourceWidget().getType().equalsIgnoreCase("projectSource")) {
            pageCode = "start_" + bo.getCheckSource().getTarget();
        }
        //提醒策略单独处理
        if (preHandleReminder(ability, context)) {
            limitCommonUtil.postRemovePlugin(parseContext.getBindingContext().getTenantId(), parseContext.getBindingContext().getPluginId());
            // Reminder results are carried by an action-parameter adaptation instead of page
            // hooks.
            setActionParams(parseContext, bo);
            return;
        }
        // With no page code or no stored page view, nothing runs beyond the unapply cleanup and
        // the reminder check.
        if (null != pageCode) {

            PageView pageView = dataPickService.findBetter(pageCode, PageView.class);
            // Gathers the hooks that the judge parser fills in; addMechanismParameter reads them
            // later.
            HooksInfo hooksInfoAll = new HooksInfo();

            if (null != pageView) {

                // A missing parser is only logged. The page view is still given parameters and
                // saved with whatever hooks were gathered, which may be none.
                JudgeBasisParser judgeBasisParser = mechanismParserFactory.getJudgeParserByType(MechanismEnum.ConditionType.LIMIT_CONDITION.getCode());
                if (null != judgeBasisParser) {
                    judgeBasisParser.parse(ability, pageView, context, hooksInfoAll);
                } else {
                    log.error("LimitAbilityHandler.apply 获取JudgeParser失败，入参{}", context);
                }
                limitCommonUtil.postRemovePlugin(parseContext.getBindingContext().getTenantId(), parseContext.getBindingContext().getPluginId());
                limitCommonUtil.addMechanismParameter(bo, parseContext, hooksInfoAll, pageView);
                // Saves the changed page view as this tenant's object.
                dataPickService.saveTenantObject(pageView, PageView.class);
            }

        }

    }

    /**
     * Writes a tenant adaptation that adds the message of the first reminder-plan strategy's plan to a
     * submitActions[0] actionParams array. Any failure is logged and swallowed, so apply goes on
     * normally.
     */
    private void setActionParams(MechanismParseContext parseContext, LimitAbilityBo bo) {
        try {
            log.info("Route==>LimitAbilityHandler method=setActionParams ability:{}", JSON.toJSONString(bo));
            List<SingleStrategyWidget> strategies = bo.getStrategies();

            // A null or empty strategy list ends here without writing anything.
            if (CollectionUtils.isEmpty(strategies)) {
                log.info("Route==>LimitAbilityHandler method=setActionParams strategies isEmpty ability:{}", JSON.toJSONString(bo));
                return;
            }


            // Only the first reminder-plan strategy is read, even when the list holds several.
            SingleStrategyWidget singleStrategyWidget = strategies.stream()
                    .filter(reminderLimitHandler::accept)
                    .findFirst()
                    .orElse(strategies.get(0));
            // When no strategy passes the reminder check, the first strategy in the list is used
            // instead.
            PlanWidget positiveTarget = singleStrategyWidget.getPositiveTarget();
            if (Objects.isNull(positiveTarget)) {
                log.info("Route==>LimitAbilityHandler method=setActionParams positiveTarget isNull ability:{}", JSON.toJSONString(bo));
                return;
            }

            // The cast through Object compiles for any plan type. A plan that is not a
            // ReminderPlan throws here and is caught below, so nothing is written.
            Object message = ((ReminderPlan) (Object) positiveTarget).getMessage();
            // Only taskSource and dataEntrySource write an adaptation; projectSource and other
            // types write nothing.
            if (parseContext.getSourceWidget().getType().equalsIgnoreCase("taskSource")) {
                //设置固定参数，不用前端传的,给submitActions[0]的actionParams属性，加上对象作为默认值


                BindingContext bindingContext = parseContext.getBindingContext();
                SourceWidget sourceWidget = parseContext.getSourceWidget();
                // Adds one ActionParam to the first submit action of the task-detail page. It is
                // keyed by the source target, which is the code that unapply's taskSource query
                // deletes by.
                TenantObjectAdaptation tenantObjectAdaptation = new TenantObjectAdaptation();

                tenantObjectAdaptation.setType("TM_VARIABLE");
                tenantObjectAdaptation.setCode(sourceWidget.getTarget());
                tenantObjectAdaptation.setTenantId(bindingContext.getTenantId());
                tenantObjectAdaptation.setPluginId(bindingContext.getPluginId());
                tenantObjectAdaptation.setPath("$.pages.task-detail.dataStates[0].submitActions[0].actionParams");

                ActionParam actionParam = new ActionParam();
                actionParam.setType("TM_VARIABLE");
                // Both value and name are the message text; string concatenation turns a null
                // message into the text null.
                actionParam.setValue(message + "");
                actionParam.setName(message + "");
                tenantObjectAdaptation.setValue(actionParam);

                tenantObjectAdaptation.setDateType("array");
                tenantObjectAdaptation.setOp("add");
                tenantObjectAdaptation.setBusinessKey(ComponentTypeEnum.MechanismLimit.name());
                tenantObjectAdaptation.setExt(new HashMap<>());

                dataPickService.tenantTemplate().save(tenantObjectAdaptation,
                        DataPickService.tableTenantObjectAdaptation(PageView.class));

            } else if (parseContext.getSourceWidget().getType().equalsIgnoreCase("dataEntrySource")) {
                // Skipped when the data view code is null or empty, because that code is both the
                // adaptation code and the key unapply deletes by.
                if (!StringUtils.isEmpty(bo.getDataViewCode())) {
                    //$.elements..submitActions[0].actionParams

                    BindingContext bindingContext = parseContext.getBindingContext();
                    TenantObjectAdaptation tenantObjectAdaptation = new TenantObjectAdaptation();

                    tenantObjectAdaptation.setType("TM_VARIABLE");
                    tenantObjectAdaptation.setCode(bo.getDataViewCode());
                    tenantObjectAdaptation.setTenantId(bindingContext.getTenantId());
                    tenantObjectAdaptation.setPluginId(bindingContext.getPluginId());
                    // The recursive-descent path targets the first submit action of every element
                    // that has one, not just a single page.
                    tenantObjectAdaptation.setPath("$.elements..submitActions[0].actionParams");

                    ActionParam actionParam = new ActionParam();
                    actionParam.setType("TM_VARIABLE");
                    actionParam.setValue(message + "");
                    actionParam.setName(message + "");
                    tenantObjectAdaptation.setValue(actionParam);

                    tenantObjectAdaptation.setDateType("array");
                    tenantObjectAdaptation.setOp("add");
                    tenantObjectAdaptation.setBusinessKey(ComponentTypeEnum.MechanismLimit.name());
                    tenantObjectAdaptation.setExt(new HashMap<>());

                    // Stored in the PageUIElement adaptation table, the same table unapply clears
                    // for dataEntrySource.
                    dataPickService.tenantTemplate().save(tenantObjectAdaptation,
                            DataPickService.tableTenantObjectAdaptation(PageUIElement.class));
                }
            }

        } catch (Exception e) {
            // The error is swallowed, so a failed adaptation write does not undo the reminder
            // handling already done.
            log.error("Route==>LimitAbilityHandler method=setActionParams error:", e);
        }

    }

    /**
     * Returns true when at least one reminder strategy was handled; any exception is logged and
     * thrown on, so a failed reminder run fails apply instead of being taken as handled.
     */
    private boolean preHandleReminder(MechanismAbility ability, BindingContext context) throws Exception {
        boolean result = false;
        LimitAbilityBo bo = (LimitAbilityBo) ability;
        // Runs before any check, so the rule is cleaned even when there are no strategies.
        presetLibraryService.cleanRule(bo.getCode());
        try {
            List<SingleStrategyWidget> strategies = bo.getStrategies();
            // A null list returns false; an empty list also returns false, because no reminder is
            // found in it.
            if (null == strategies) {
                return result;
            }

            //找到提醒策略
            Optional<SingleStrategyWidget> first = strategies.stream()
                    .filter(reminderLimitHandler::accept)
                    .findFirst();
            // Variables are applied and reminders handled only when at least one reminder strategy
            // exists; otherwise no strategy is touched here.
            if (first.isPresent()) {

                // Builds a separate context from the check source that holds the caller's binding
                // context.
                MechanismParseContext parseContext = buildParseContext(bo, context);
                parseContext.getBindingContext().setMechanismVersion(context.getMechanismVersion());

                //设置linklist中变量值到flowlink的变量列表
                for (SingleStrategyWidget widget : strategies) {
                    if (widget.getCondition() != null && widget.getCondition().getVariables() != null) {
                        FlowLink lastLink = applyVariables(parseContext.getLastLink(), widget.getCondition().getVariables(), parseContext);
                        parseContext.setLastLink(lastLink);
                    }
                    // Every reminder strategy is handled, not just the first; the result becomes
                    // true once any one is handled.
                    if (reminderLimitHandler.accept(widget)) {
                        reminderLimitHandler.handler(widget, parseContext);
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            log.error("LimitAbilityHandler.preHandleReminder failed", e);
            throw e;
        }

        return result;
    }

    /**
     * Sets only the source widget, the ability, the binding context and the source target.
     */
    private MechanismParseContext buildParseContext(LimitAbilityBo runnableAbility, BindingContext bindingContext) {
        MechanismParseContext parseContext = new MechanismParseContext();
        parseContext.setSourceWidget(runnableAbility.getCheckSource());
        parseContext.setBo(runnableAbility);
        parseContext.setBindingContext(bindingContext);
        parseContext.setSourceTarget(runnableAbility.getCheckSource().getTarget());
        return parseContext;
    }

    /**
     * Always removes the plugin binding, then deletes the tenant adaptations matching plugin,
     * tenant and code from the table for the source type. For dataEntrySource the code is the data
     * view code and the PageUIElement table is cleared. For taskSource and projectSource the code
     * is the source target and the PageView table is cleared. Type checks here are case sensitive,
     * while apply ignores case.
     */
    @Override
    public void unapply(MechanismAbility ability, BindingContext context) throws DWException {
        //1.机制信息先清了
        PluginBindingPo binding = PluginBindingPo.of(context.getTenantId(), context.getPluginId());
        pluginService.postRemovePlugin(binding);

        LimitAbilityBo bo = (LimitAbilityBo) ability; // 显式转换


        if ("dataEntrySource".equals(bo.getCheckSource().getType())) {
            //2.视图信息也已同步清除
            Query query = new Query();
            query.addCriteria(Criteria.where("pluginId")
                    .is(context.getPluginId())
                    .and("tenantId").is(context.getTenantId())
                    .and("code").is(bo.getDataViewCode()));

            dataPickService.tenantTemplate().remove(query,
                    DataPickService.tableTenantObjectAdaptation(PageUIElement.class));
        }
        if ("taskSource".equals(bo.getCheckSource().getType())) {
            //2.视图信息也已同步清除
            Query query = new Query();
            query.addCriteria(Criteria.where("pluginId")
                    .is(context.getPluginId())
                    .and("tenantId").is(context.getTenantId())
                    .and("code").is(bo.getCheckSource().getTarget()));

            dataPickService.tenantTemplate().remove(query,
                    DataPickService.tableTenantObjectAdaptation(PageView.class));
        }

        if ("projectSource".equals(bo.getCheckSource().getType())) {
            //2.视图信息也已同步清除
            Query query = new Query();
            query.addCriteria(Criteria.where("pluginId")
                    .is(context.getPluginId())
                    .and("tenantId").is(context.getTenantId())
                    .and("code").is(bo.getCheckSource().getTarget()));

            dataPickService.tenantTemplate().remove(query,
                    DataPickService.tableTenantObjectAdaptation(PageView.class));
        }
    }


    /**
     * Matches only MechanismLimit components whose mechanism version is 2.0; both comparisons
     * ignore case.
     */
    @Override
    public boolean accept(MechanismComponentDTO dto) {
        return ComponentTypeEnum.MechanismLimit.name().equalsIgnoreCase(dto.getType())
                && "2.0".equalsIgnoreCase(dto.getMechanismVersion());
    }


    /**
     * Returns null when the condition fails or the action parser throws; otherwise returns the
     * action parser's result.
     */
    @Override
    public Object parseScene(MechanismApiInfoDTO apiInfoDTO) {
        Boolean parseResult = mechanismParserFactory.getLimitConditionParserByType(apiInfoDTO.getLimitConditionType()).parse(apiInfoDTO);
        // Boolean.TRUE.compareTo gives 1 only for a false result, so a false condition ends here,
        // while true gives 0 and goes on.
        if (Boolean.TRUE.compareTo(parseResult) == 1) {
            log.info("LimitAbilityHandler.parseScene getLimitConditionParserByType判断未通过！直接返回");
            return null;
        }
        // Only the action parser's exceptions are caught; a failure in looking up or running the
        // condition parser propagates to the caller.
        try{
            return mechanismParserFactory.getLimitActionParserByType(apiInfoDTO.getLimitActionType()).parse(apiInfoDTO);
        }catch (Exception e){
            log.error("LimitAbilityHandler parseScene failed, e={}", e);
        }
        return null;
    }
}
