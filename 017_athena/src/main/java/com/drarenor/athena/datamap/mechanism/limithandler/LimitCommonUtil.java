/*
 * Turns a limit mechanism's settings into stored data: tenant adaptations that patch the
 * task-detail page (action parameters, hooks) by JSON path, the shared fields of a rule, and a JS
 * condition string plus dynamic functions. The adaptation methods fill a TenantObjectAdaptation
 * from the binding context and source widget and pick a path by source type and operation. They
 * save it to the PageView adaptation table through dataPickService's tenant template, and
 * postRemovePlugin deletes those records again. expression appends to lists owned by the caller
 * and uses apiData to choose the variable the script reads. Only the injected services are kept
 * between calls.
 */
package com.drarenor.athena.datamap.mechanism.limithandler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.athena.datamap.mechanism.MechanismHelpService;
import com.drarenor.athena.datamap.mechanism.convert.DynamicFunction;
import com.drarenor.athena.datamap.mechanism.convert.HooksConverter;
import com.drarenor.athena.datamap.mechanism.convert.HooksInfo;
import com.drarenor.athena.datamap.mechanism.convert.JsExpression;
import com.drarenor.athena.datamap.mechanism.convert.JsExpressionConverter;
import com.drarenor.athena.datamap.mechanism.support.BindingContext;
import com.drarenor.athena.datamap.mechanism.support.MechanismParseContext;
import com.drarenor.athena.datamap.service.inner.DataMapPickService;
import com.drarenor.athena.datamap.spi.DataMapKgService;
import com.drarenor.athena.domain.component.ComponentTypeEnum;
import com.drarenor.athena.domain.core.TenantObjectAdaptation;
import com.drarenor.athena.domain.core.view.PageView;
import com.drarenor.athena.domain.definition.actions.ActionParam;
import com.drarenor.athena.dto.MultiLanguageDTO;
import com.drarenor.athena.kmservice.service.DataPickService;
import com.drarenor.athena.mechanism.bo.LimitAbilityBo;
import com.drarenor.athena.mechanism.common.JsExpressionType;
import com.drarenor.athena.mechanism.common.MechanismEnum;
import com.drarenor.athena.mechanism.common.MechanismPlanType;
import com.drarenor.athena.mechanism.common.MechanismVariable;
import com.drarenor.athena.mechanism.widgets.SourceWidget;
import com.drarenor.athena.mechanism.widgets.choose.SingleStrategyWidget;
import com.drarenor.athena.mechanism.widgets.plan.LimitPlan;
import com.drarenor.athena.mechanism.widgets.plan.ReminderPlan;
import com.drarenor.athena.preset.PresetDomainEnum;
import com.drarenor.athena.preset.Rule;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * 通用处理类
 */
@Service
public class LimitCommonUtil {
    private static final Logger log = LoggerFactory.getLogger(LimitCommonUtil.class);

    @Autowired
    JsExpressionConverter jsExpressionConverter;

    @Autowired
    MechanismHelpService mechanismHelpService;

    @Autowired
    DataMapKgService dataMapKgService;


    @Autowired
    @Qualifier("dataMapSystem")
    MongoTemplate mongoTemplate;

    @Autowired
    HooksConverter hooksConverter;

    /**
     * Source of the tenant template that every save and remove here goes through; all records land
     * in the adaptation table named for PageView.
     */
    @Autowired
    @Qualifier("dataMapPickService")
    DataPickService dataPickService;

    /**
     * Registers code as a TM_VARIABLE action parameter whose name and value are both code. A
     * taskSource appends it to the actionParams array (op add); a projectSource puts it on
     * task-detail under the MechanismVariable attribute (op put). Any other source type saves
     * nothing.
     */
    public void addMechanismParameter(MechanismParseContext parseContext, String code) {
        BindingContext bindingContext = parseContext.getBindingContext();
        SourceWidget sourceWidget = parseContext.getSourceWidget();
        if ("taskSource".equals((sourceWidget.getType()))) {
            TenantObjectAdaptation tenantObjectAdaptation = new TenantObjectAdaptation();
            tenantObjectAdaptation.setExt(new HashMap<>());
            tenantObjectAdaptation.setTenantId(bindingContext.getTenantId());
            tenantObjectAdaptation.setPluginId(bindingContext.getPluginId());
            tenantObjectAdaptation.setCode(sourceWidget.getTarget());
            tenantObjectAdaptation.setDateType("array");
            tenantObjectAdaptation.setOp("add");
            tenantObjectAdaptation.setType("TM_VARIABLE");
            // The [0] indexes tie the parameter to the first data state and its first submit
            // action only.
            String path = "$.pages.task-detail.dataStates[0].submitActions[0].actionParams";
            tenantObjectAdaptation.setPath(path);
            tenantObjectAdaptation.setBusinessKey(ComponentTypeEnum.MechanismLimit.name());
            ActionParam actionParam = new ActionParam();
            actionParam.setName(code);
            actionParam.setType("TM_VARIABLE");
            actionParam.setValue(code);
            actionParam.setPluginId(bindingContext.getPluginId());
            tenantObjectAdaptation.setValue(actionParam);
            dataPickService.tenantTemplate().save(tenantObjectAdaptation, DataMapPickService.tableTenantObjectAdaptation(PageView.class));
        }
        if ("projectSource".equals((sourceWidget.getType()))) {
            TenantObjectAdaptation tenantObjectAdaptation = new TenantObjectAdaptation();
            tenantObjectAdaptation.setExt(new HashMap<>());
            tenantObjectAdaptation.setTenantId(bindingContext.getTenantId());
            tenantObjectAdaptation.setPluginId(bindingContext.getPluginId());
            tenantObjectAdaptation.setCode(sourceWidget.getTarget());
            tenantObjectAdaptation.setDateType("object");
            tenantObjectAdaptation.setOp("put");
            tenantObjectAdaptation.setAttribute(ComponentTypeEnum.MechanismVariable.name());
            tenantObjectAdaptation.setBusinessKey(ComponentTypeEnum.MechanismLimit.name());
            tenantObjectAdaptation.setType("TM_VARIABLE");
            String path = "$.pages.task-detail";
            tenantObjectAdaptation.setPath(path);
            ActionParam actionParam = new ActionParam();
            actionParam.setName(code);
            actionParam.setType("TM_VARIABLE");
            actionParam.setValue(code);
            actionParam.setPluginId(bindingContext.getPluginId());
            tenantObjectAdaptation.setValue(actionParam);
            dataPickService.tenantTemplate().save(tenantObjectAdaptation, DataMapPickService.tableTenantObjectAdaptation(PageView.class));
        }

    }

    public void postRemovePlugin(String tenantId, String pluginId) throws DWException {
        // Removes every adaptation of this tenant and plugin from the PageView adaptation table;
        // in() with a single value acts as an equality match.
        Query queryDelete = Query.query(Criteria.where("tenantId").is(tenantId).and("pluginId").in(pluginId));
        dataPickService.tenantTemplate().remove(queryDelete, DataMapPickService.tableTenantObjectAdaptation(PageView.class));
    }

    /**
     * Stores adaptations that attach the converted hooks to the task-detail page. For a click
     * (compared ignoring case) the method saves twice: first a state-level hooks record, then the
     * same object set up again for the clicked action. Other operations save once.
     */
    public void addMechanismParameter(LimitAbilityBo bo, MechanismParseContext parseContext,
            HooksInfo hooksInfoAll, PageView pageView
    ) {
        BindingContext bindingContext = parseContext.getBindingContext();
        SourceWidget sourceWidget = parseContext.getSourceWidget();
        List<String> operationTypes = bo.getCheckSource().getOperationTypes();
        // get(0) throws on an empty list, so the check source needs an operation type, and a click
        // also needs a second entry holding the actionId.
        String operationType = operationTypes.get(0);
        if ("taskSource".equals((sourceWidget.getType()))) {
            TenantObjectAdaptation tenantObjectAdaptation = new TenantObjectAdaptation();
            tenantObjectAdaptation.setExt(new HashMap<>());
            tenantObjectAdaptation.setTenantId(bindingContext.getTenantId());
            tenantObjectAdaptation.setPluginId(bindingContext.getPluginId());
            tenantObjectAdaptation.setCode(sourceWidget.getTarget());
            tenantObjectAdaptation.setType("TM_VARIABLE");
            tenantObjectAdaptation.setBusinessKey(ComponentTypeEnum.MechanismDecision.name());

            String partPath = "";
            String wholePath = "";
            Boolean isNeedObject;
            if (operationType.equalsIgnoreCase("click")) {
                // Both paths select the hooks of the submit action whose actionId equals
                // operationTypes.get(1), e.g. submitActions[?(@.actionId == 'approve')].hooks.
                partPath = "$.pages.task-detail.dataStates[0].submitActions[?(@.actionId == '" +
                        operationTypes.get(1) + "')].hooks";
                wholePath = "$.pages.task-detail.dataStates[0].submitActions[?(@.actionId == '" +
                        operationTypes.get(1) + "')].hooks";
                isNeedObject = Boolean.TRUE;

                // The state-level record comes first and uses the whole hook list. It is saved
                // before the fields are overwritten below with the action-level settings.
                buildPageAdaptation(pageView, tenantObjectAdaptation, hooksInfoAll,
                        "$.pages.task-detail.dataStates[?(@.code == 'waitting')]",
                        "$.pages.task-detail.dataStates[0].hooks", Boolean.FALSE);
                dataPickService.tenantTemplate().save(tenantObjectAdaptation, DataMapPickService.tableTenantObjectAdaptation(PageView.class));
            } else {
                // Non-click operations target the data state whose code is 'waitting' when no
                // hooks exist yet, otherwise the first data state's hooks, and use the whole list.
                partPath = "$.pages.task-detail.dataStates[?(@.code == 'waitting')]";
                wholePath = "$.pages.task-detail.dataStates[0].hooks";
                isNeedObject = Boolean.FALSE;
            }
            buildPageAdaptation(pageView, tenantObjectAdaptation, hooksInfoAll,
                    partPath, wholePath, isNeedObject);
            // Saves the object again; in the click case it now holds the action path and only the
            // first hook.
            dataPickService.tenantTemplate().save(tenantObjectAdaptation, DataMapPickService.tableTenantObjectAdaptation(PageView.class));

        }
        if ("projectSource".equals((sourceWidget.getType()))) {
            TenantObjectAdaptation tenantObjectAdaptation = new TenantObjectAdaptation();
            tenantObjectAdaptation.setExt(new HashMap<>());
            tenantObjectAdaptation.setTenantId(bindingContext.getTenantId());
            tenantObjectAdaptation.setPluginId(bindingContext.getPluginId());
            tenantObjectAdaptation.setCode(sourceWidget.getTarget());
            tenantObjectAdaptation.setType("TM_VARIABLE");
            tenantObjectAdaptation.setBusinessKey(ComponentTypeEnum.MechanismDecision.name());
            String partPath = "";
            String wholePath = "";
            Boolean isNeedObject;
            if (operationType.equalsIgnoreCase("click")) {
                // For project clicks wholePath points at the hooks of the clicked action.
                partPath = "$.pages.task-detail.dataStates[0].submitActions[?(@.actionId == '" +
                        operationTypes.get(1) + "')]";
                wholePath = partPath + ".hooks";
                isNeedObject = Boolean.TRUE;
                buildPageAdaptation(pageView, tenantObjectAdaptation, hooksInfoAll,
                        "$.pages.task-detail.dataStates[?(@.code == 'waitting')]",
                        "$.pages.task-detail.dataStates[0].hooks", Boolean.FALSE);
                dataPickService.tenantTemplate().save(tenantObjectAdaptation, DataMapPickService.tableTenantObjectAdaptation(PageView.class));
            } else {
                // Project sources without a click attach the hook list to task-detail itself.
                partPath = "$.pages.task-detail";
                wholePath = "$.pages.task-detail.hooks";
                isNeedObject = Boolean.FALSE;

            }
            buildPageAdaptation(pageView, tenantObjectAdaptation, hooksInfoAll, partPath, wholePath,isNeedObject);
            // Only the last save of a project source gets the start_ prefix: target T1 yields code
            // start_T1, while the earlier record in the click case keeps T1.
            tenantObjectAdaptation.setCode("start_" + tenantObjectAdaptation.getCode());
            dataPickService.tenantTemplate().save(tenantObjectAdaptation, DataMapPickService.tableTenantObjectAdaptation(PageView.class));
        }
    }

    /**
     * 构造页面hooks的adaptation数据
     *
     * @param pageView
     * @param pageViewAdaptation
     * @param hooksInfoAll
     * @param partPath           当前动作的路径
     * @param wholePath          全部动作的路径
     * @param isNeedObject       为true时只取第一个hook作为object，否则使用整个列表
     */
    private void buildPageAdaptation(PageView pageView, TenantObjectAdaptation pageViewAdaptation,
            HooksInfo hooksInfoAll, String partPath, String wholePath,
            Boolean isNeedObject
    ) {
        // Wraps the page map so it can be read as JSON. task-detail must exist under pages, or the
        // lookups below throw a NullPointerException.
        JSONObject pages = new JSONObject(pageView.getPages());

        //判断页面是否已有hooks
        JSONArray dataStates = pages.getJSONObject("task-detail").getJSONArray("dataStates");
        JSONArray oldHooks;
        // Where hooks already live decides the kind of patch. With no data states they sit on
        // task-detail, otherwise only the first data state is checked. The check is the same
        // whichever path is written later, including an action path in the click case.
        if (dataStates == null || dataStates.isEmpty()) {
            JSONObject taskDetail = pages.getJSONObject("task-detail");
            oldHooks = taskDetail.getJSONArray("hooks");
        } else {
            JSONObject dataState = dataStates.getJSONObject(0);
            oldHooks = dataState.getJSONArray("hooks");
        }
        //判断生成path路径
        if (ObjectUtils.isEmpty(oldHooks)) {
            //不存在hooks
            pageViewAdaptation.setDateType("object");
            // No hooks yet: op put creates a hooks attribute under partPath. ObjectUtils.isEmpty
            // counts a missing array and an empty one alike.
            pageViewAdaptation.setOp("put");
            pageViewAdaptation.setPath(partPath);
            pageViewAdaptation.setAttribute("hooks");
            // isNeedObject picks the first converted hook, otherwise the full list; get(0) needs
            // buildHooks to return at least one hook.
            pageViewAdaptation.setValue(isNeedObject?hooksConverter.buildHooks(hooksInfoAll).get(0):hooksConverter.buildHooks(hooksInfoAll));
            return;
        } else {
            //存在hooks
            pageViewAdaptation.setDateType("object");
            // Existing hooks: op comb is applied at wholePath, which addresses the hooks array
            // itself. setAttribute is not called here, so an attribute left by an earlier call on
            // the same object stays set.
            pageViewAdaptation.setOp("comb");
            pageViewAdaptation.setPath(wholePath);
            pageViewAdaptation.setValue(isNeedObject?hooksConverter.buildHooks(hooksInfoAll).get(0):hooksConverter.buildHooks(hooksInfoAll));
        }
    }

    /**
     * Fills the shared fields of a limit rule from the binding context; the caller sets the rest.
     * domainId prefers the project page target and falls back to the source target. Each call gets
     * a fresh key from mechanismHelpService.uid(), and sequence is fixed at 999.
     */
    public void ruleCommonSet(MechanismParseContext parseContext, Rule rule) {
        rule.setApplication(parseContext.getBindingContext().getApplication());
        rule.setTenantId(parseContext.getBindingContext().getTenantId());
        rule.setPluginId(parseContext.getBindingContext().getPluginId());
        rule.setDomain(PresetDomainEnum.ACTIVITY);
        rule.setDescription(ComponentTypeEnum.MechanismLimit.name());
        rule.setDomainId(parseContext.getProjectPageTarget() == null ? parseContext.getSourceTarget() : parseContext.getProjectPageTarget());
        rule.setKey(mechanismHelpService.uid());
        rule.setSequence(999);
    }

    /**
     * Builds the limit condition by appending to expressionList and dynamicFunctions, both owned
     * by the caller; nothing is returned. limitType selects the form. An unknown type throws
     * DWBusinessException after true has already been added.
     */
    public void expression(SingleStrategyWidget singleStrategyWidget, LimitPlan plan, MechanismParseContext parseContext, Set<DynamicFunction> dynamicFunctions, ArrayList<String> expressionList) throws DWBusinessException {
        // Every call starts with a literal true entry, so even the default type leaves the list
        // non-empty.
        expressionList.add("true");

        boolean relationScript = plan.getIsRelationScript();
        String apiData = apiData(plan, relationScript);
        switch (plan.getLimitType()) {
            case "default":
                //默认不拼接表达式
                break;
            case "proficiency":
                String cond = "";
                // A performer value takes priority and is used as written: apiData data and value
                // 3 give data.count < 3. Otherwise proficiencyType is matched against the operator
                // codes ignoring case.
                if (!ObjectUtils.isEmpty(singleStrategyWidget.getPersonnelCondition().getPerformerValue())) {
                    cond = apiData + ".count < " + singleStrategyWidget.getPersonnelCondition().getPerformerValue();
                } else {
                    String type = singleStrategyWidget.getPersonnelCondition().getProficiencyType().name();
                    //按比较类型拼接条件
                    if (MechanismEnum.OperateType.EQ.getCode().equalsIgnoreCase(type)) {
                        // toValue must parse as an int, or Integer.valueOf throws
                        // NumberFormatException. With apiData data and toValue 5 this yields
                        // 'data.count  = 5', with two spaces.
                        cond = apiData + ".count " + " = " + Integer.valueOf(singleStrategyWidget.getPersonnelCondition().getToValue().toString());
                    }
                    if (MechanismEnum.OperateType.GT.getCode().equalsIgnoreCase(type)) {
                        cond = apiData + ".count " + " > " + Integer.valueOf(singleStrategyWidget.getPersonnelCondition().getToValue().toString());
                    }
                    if (MechanismEnum.OperateType.LT.getCode().equalsIgnoreCase(type)) {
                        cond = apiData + ".count " + " < " + Integer.valueOf(singleStrategyWidget.getPersonnelCondition().getToValue().toString());
                    }
                    if (MechanismEnum.OperateType.GTE.getCode().equalsIgnoreCase(type)) {
                        cond = apiData + ".count " + " >= " + Integer.valueOf(singleStrategyWidget.getPersonnelCondition().getToValue().toString());
                    }
                    if (MechanismEnum.OperateType.LTE.getCode().equalsIgnoreCase(type)) {
                        cond = apiData + ".count " + " <= " + Integer.valueOf(singleStrategyWidget.getPersonnelCondition().getToValue().toString());
                    }
                    if (MechanismEnum.OperateType.BETWEEN.getCode().equalsIgnoreCase(type)) {
                        // BETWEEN joins both bounds with &: fromValue 2, toValue 5 and apiData
                        // data give 'data.count  >= 2&data.count <=5'.
                        cond = apiData + ".count " + " >= " + Integer.valueOf(singleStrategyWidget.getPersonnelCondition().getFromValue().toString()) +
                                "&" + apiData + ".count " + "<=" + Integer.valueOf(singleStrategyWidget.getPersonnelCondition().getToValue().toString());
                    }
                }
                // If the type matches none of the codes, cond stays empty and () is appended.
                expressionList.add("(" + cond + ")");
                break;
            case "duty":
                // An empty performer value falls back to the text of toValue. handleList flattens
                // the list, which is passed with apiData to dutyCondition, while the expression
                // only refers to dutyMatch.
                String performerValue = StringUtils.isEmpty(singleStrategyWidget.getPersonnelCondition().getPerformerValue()) ? singleStrategyWidget.getPersonnelCondition().getToValue().toString() : singleStrategyWidget.getPersonnelCondition().getPerformerValue();
                String dutyValue = handleList(performerValue);
                expressionList.add("dutyMatch");
                dynamicFunctions.add(DynamicFunction.builder().functionName("dutyCondition").parameter(ImmutableMap.of("dutyParameter1", dutyValue, "dutyParameter2", apiData)).build());
                break;
            case "staff":
                String performerValueStaff = StringUtils.isEmpty(singleStrategyWidget.getPersonnelCondition().getPerformerValue()) ? singleStrategyWidget.getPersonnelCondition().getToValue().toString() : singleStrategyWidget.getPersonnelCondition().getPerformerValue();
                String result = handleList(performerValueStaff);
                // Works like duty, but staffCondition gets only the flattened list, without
                // apiData.
                expressionList.add("staffMatch");
                dynamicFunctions.add(DynamicFunction.builder().functionName("staffCondition").parameter(ImmutableMap.of("parameter", result)).build());
                break;
            case "apiCheck_APC":
                // apiCheck_APC adds only a function that reads apiData plus .data, and no
                // expression beyond the leading true.
                dynamicFunctions.add(DynamicFunction.builder().functionName("apiCheck_APC").parameter(ImmutableMap.of("parameter1",apiData+".data")).build());
                break;
            case "businessCondition":
                //未设置机制版本时按分组转换表达式
                String mechanismVersion = parseContext.getBindingContext().getMechanismVersion();
                // Without a mechanism version, the condition groups are converted to a JS
                // expression in a fresh binding context. Reminder plans read task data; other
                // plans read the current control.
                if (null == mechanismVersion) {
                    BindingContext bindingContext = new BindingContext();
                    if (MechanismPlanType.reminderPlan.name().equals(plan.getType())) {
                        bindingContext.setJsExpressionType(JsExpressionType.taskData);
                    } else {
                        bindingContext.setJsExpressionType(JsExpressionType.currentControl);
                    }
                    JsExpression jsExpression = jsExpressionConverter.convertByGroups(singleStrategyWidget.getBusinessCondition().getGroups(), bindingContext);
                    if (null != jsExpression) {
                        dynamicFunctions.addAll(jsExpression.getDynamicFunction());
                        Set<String> function = jsExpression.getFunction();
                        // Plain function names from the converter become dynamic functions without
                        // parameters, and a null expression adds nothing to the list.
                        for (String s : function) {
                            dynamicFunctions.add(DynamicFunction.builder().functionName(s).build());
                        }
                        if (null != jsExpression.getExpression()) {
                            expressionList.add(jsExpression.getExpression());
                        }
                    }
                } else {
                    // 设置了机制版本时，更新触发器的参数脚本
                    Map<String, Object> req = new HashMap<>();
                    List<Object> apiList = new ArrayList<>();
                    Map<String, Object> paramsInfo = new HashMap<>();
                    Map<String, Object> parameters = new HashMap<>();
                    // The request wraps the ability from the parse context, with isNeedEsp false
                    // and an empty requestJson object.
                    paramsInfo.put("requestJson", new Object());
                    paramsInfo.put("ability",parseContext.getBo());
                    paramsInfo.put("isNeedEsp",false);
                    req.put("apiInfoDTO", paramsInfo);

                    parameters.put("hookApiList",apiList);

                    // The JSON goes inside a single-quoted JS string literal, so backslashes and
                    // single quotes in the serialised ability are escaped first.
                    String parameterScript = "var result =  JSON.parse('" + JSON.toJSONString(req).replace("\\", "\\\\").replace("'", "\\'") + "');result.tableData = currentControl.parent.parent.value; return result;";
                    // The positive target must be a ReminderPlan at runtime. The cast through
                    // Object compiles either way and fails with ClassCastException otherwise. Its
                    // trigger then runs the script, which sets tableData to the current control's
                    // grandparent value.
                    ReminderPlan positiveTarget = (ReminderPlan) (Object) singleStrategyWidget.getPositiveTarget();
                    positiveTarget.getRuleContent().getTrigger().setParameterScript(parameterScript);

                    // The condition is apiData plus .data in parentheses, e.g. (apiData.data) when
                    // the plan uses a relation script.
                    expressionList.add("("+apiData +".data)");
                }
                break;

            default:
                throw new DWBusinessException("not support limitType:" + plan.getLimitType());
        }
    }

    /**
     * Flattens array-like text into a comma list by dropping brackets and double quotes, so
     * ["a","b"] becomes a,b. Spaces are kept, and split drops trailing empty parts, so a,b,
     * becomes a,b. null gives an empty string.
     */
    private static String handleList(String performerValueStaff) {
        if (performerValueStaff == null) {
            return "";
        }
        String[] emails = performerValueStaff.replace("[", "").replace("]", "").replace("\"", "").split(",");
        return String.join(",", emails);
    }

    /**
     * Sets attributeName in content to the variable name plus suffix and stores a description for
     * it in content's lang map. Each locale keeps its own text or falls back to the name, then
     * gets the suffix: name qty, suffix _max and no descriptions give qty_max in all three. A
     * descriptionLang held by the variable is changed in place, so a second call adds the suffix
     * again.
     */
    public void attributeAndLang(Map<String, Object> content, MechanismVariable variable, String attributeName, String suffix) {
        //变量多语言描述设置
        MultiLanguageDTO description = ((null == variable.getDescriptionLang()) ? new MultiLanguageDTO() : variable.getDescriptionLang());
        description.setEn_US((StringUtils.isEmpty(description.getEn_US()) ? variable.getName() : description.getEn_US()) + suffix);
        description.setZh_CN((StringUtils.isEmpty(description.getZh_CN()) ? variable.getName() : description.getZh_CN()) + suffix);
        description.setZh_TW((StringUtils.isEmpty(description.getZh_TW()) ? variable.getName() : description.getZh_TW()) + suffix);
        if (content.containsKey("lang")) {
            // An existing lang map is copied before the attribute is added, so it need not be
            // mutable; a map created by an earlier call here is an ImmutableMap.
            Map lang = new HashMap((Map) content.get("lang"));
            lang.put(attributeName, description);
            content.put("lang", lang);
        } else {
            content.put("lang", ImmutableMap.of(attributeName, description));
        }
        content.put(attributeName, variable.getName() + suffix);
    }

    /**
     * Names the script variable that holds the API result: data.data for reminder plans whatever
     * relationScript says, apiData for relation scripts, otherwise data.
     */
    private String apiData(LimitPlan plan, boolean relationScript) {
        String apiData;
        if (MechanismPlanType.reminderPlan.name().equals(plan.getType())) {
            apiData = "data.data";
        } else if (relationScript) {
            apiData = "apiData";
        } else {
            apiData = "data";
        }
        return apiData;
    }
}
