/*
 * Turns an auto-process strategy widget into preset rules and saves each one through
 * PresetLibraryService. handler gets its list from buildRules, which builds a read-only rule, then
 * a required rule (skipped for the apc_team_dispatch domain), then a linkage-assignment rule, all
 * from one shared AutoProcessPlan. Each builder fills a content map with path, schema and key,
 * then assembles JavaScript as an arrow function that is called at once. That function holds code
 * that the inherited jsExpressionConverter renders from DynamicFunction sets, plus an if on the
 * joined expression list. The domain id comes from the project page target when one is set,
 * otherwise from the source target.
 */
package com.drarenor.athena.datamap.mechanism.limithandler;

import com.alibaba.fastjson.JSON;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.datamap.mechanism.convert.DynamicFunction;
import com.drarenor.athena.datamap.mechanism.support.MechanismParseContext;
import com.drarenor.athena.datamap.spi.PresetLibraryService;
import com.drarenor.athena.mechanism.common.MechanismPlanType;
import com.drarenor.athena.mechanism.common.MechanismVariable;
import com.drarenor.athena.mechanism.widgets.choose.SingleStrategyWidget;
import com.drarenor.athena.mechanism.widgets.condition.AutoProcessCondition;
import com.drarenor.athena.mechanism.widgets.config.RuleContent;
import com.drarenor.athena.mechanism.widgets.config.RuleTrigger;
import com.drarenor.athena.mechanism.widgets.plan.AutoProcessPlan;
import com.drarenor.athena.preset.Rule;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AutoProcessHandler extends LimitCommonUtil implements LimitHandler {
    private static final Logger log = LoggerFactory.getLogger(AutoProcessHandler.class);

    /**
     * Injected by Spring; it persists every rule that handler builds.
     */
    @Autowired
    PresetLibraryService presetLibraryService;


    /**
     * Domains that get the parameter-only linkage script from linkageModificationRuleNew; every
     * other domain falls back to linkageModificationRule.
     */
    private static final List<String> APC_TASK_CODES = Arrays.asList("apc_team_dispatch",
            "apc_workShopOnline", "LaunchWorkOrderOnlineAdjustmentProject");

    /**
     * True only when a positive target exists and its type equals the autoProcessPlan name,
     * ignoring case; a null target gives false rather than an exception.
     */
    @Override
    public boolean accept(SingleStrategyWidget singleStrategyWidget) {
        return singleStrategyWidget.getPositiveTarget() != null && MechanismPlanType.autoProcessPlan.name().equalsIgnoreCase(singleStrategyWidget.getPositiveTarget().getType());
    }

    /**
     * Rules are saved in build order; an exception from any save stops the loop, and rules already
     * saved stay saved as far as this method goes.
     */
    @Override
    public void handler(SingleStrategyWidget singleStrategyWidget, MechanismParseContext parseContext) throws Exception {

        List<Rule> rules = buildRules(singleStrategyWidget, parseContext);
        for (Rule rule : rules) {
            presetLibraryService.saveRule(rule);
        }
    }

    /**
     * Returns two or three rules in a fixed order: read-only, required (unless the domain is
     * apc_team_dispatch), then linkage.
     */
    private List<Rule> buildRules(SingleStrategyWidget singleStrategyWidget, MechanismParseContext parseContext) throws Exception {
        AutoProcessPlan autoProcessPlan = mechanismHelpService.convert(singleStrategyWidget.getPositiveTarget(), AutoProcessPlan.class);
        autoProcessPlan.setIsRelationScript(Boolean.TRUE);
        ArrayList<Rule> list = new ArrayList<>();
        // The plan is one object passed to every builder, and those builders hand it to the
        // inherited expression helper. The flag is false while the read-only and required rules
        // are built and true for the linkage rule, so moving these calls changes the input each
        // builder sees.
        autoProcessPlan.setIsRelationScript(false);
        //只读规则生成
        Rule rule = readOnlyRule(singleStrategyWidget, parseContext, autoProcessPlan);
        list.add(rule);
        //必填规则生成
        String domainId = parseContext.getProjectPageTarget() == null ? parseContext.getSourceTarget() : parseContext.getProjectPageTarget();
        if (!"apc_team_dispatch".equals(domainId)) {
            list.add(requiredRule(singleStrategyWidget, parseContext, autoProcessPlan));
        }
        //联动赋值规则生成
        autoProcessPlan.setIsRelationScript(true);
        list.add(linkageModificationRuleNew(singleStrategyWidget, parseContext, autoProcessPlan));
        return list;
    }

    /**
     * Builds a "required" rule for the sub field. The rule's script returns true when the joined
     * expressions hold, and otherwise ends without returning a value.
     */
    private Rule requiredRule(SingleStrategyWidget singleStrategyWidget, MechanismParseContext parseContext, AutoProcessPlan autoProcessPlan) throws DWBusinessException {
        // The JSON round trip gives a separate RuleContent, so setting point and condition on its
        // trigger below does not touch the plan's own rule content.
        RuleContent ruleContent = JSON.parseObject(JSON.toJSONString(autoProcessPlan.getRuleContent()), RuleContent.class);
        AutoProcessCondition subParameter = autoProcessPlan.getSubParameter();
        AutoProcessCondition parentParameter = autoProcessPlan.getParentParameter();
        Map<String, Object> content = new HashMap<>();
        Rule rule = new Rule();
        rule.setContent(content);
        ruleCommonSet(parseContext, rule);
        RuleTrigger trigger = ruleContent.getTrigger();
        // The sub field path must contain a dot: "a.b.c" splits into path "a.b" and schema "c".
        // With no dot, lastIndexOf gives -1 and substring(0, -1) throws.
        String path = subParameter.getField().getPath();
        //补画布path schema
        int len = path.lastIndexOf(".");
        content.put("path", path.substring(0, len));
        content.put("schema", path.substring(len + 1));
        content.put("key", "required");
        //补异步校验信息
        if (autoProcessPlan.getIsAsync()) {
            content.put("checkEmptyForAsyncRequired", true);
        }
        //异步计算必填字段设置trigger
        if (autoProcessPlan.getIsAsync()) {
            trigger.setPoint("default");
            content.put("trigger", trigger);
        }
        attributeAndLang(content, subParameter.getField(), "errorMessage", "必填");
        content.put("description", "limitTaskAction");
        Set<DynamicFunction> dynamicFunctions = new LinkedHashSet<>();
        StringBuilder sb = new StringBuilder();
        ArrayList<String> expressionList = new ArrayList<>();
        // Passes the function set and expression list that are joined into the script below, so
        // anything added here comes before the sub-condition parts.
        expression(singleStrategyWidget, autoProcessPlan, parseContext, dynamicFunctions, expressionList);

        //子件条件限定
        if (CollectionUtils.isNotEmpty(subParameter.getConditions())) {
            String code = subParameter.getConditions().get(0).getCode();
            if (StringUtils.isNotEmpty(code)) {
                //第一个验证参数
                ArrayList<String> parameter2 = new ArrayList<>();
                String subDataName = subParameter.getConditions().get(0).getData_name();
                // JavaScript that is true when subMap has no entry for the row's value. For a sub
                // data name "op_no" it reads "!subMap[currentControl.parent.get('op_no').value]".
                String paraOne = "!subMap[currentControl.parent.get('" + subDataName + "').value]";
                parameter2.add(paraOne);
                //第二个验证参数
                ArrayList<String> parameter3 = new ArrayList<>();
                // Parent conditions must be non-empty here, because get(0) is called without a
                // check.
                String parDataName = parentParameter.getConditions().get(0).getData_name();
                // With conditionPatch the work-order match is added first, so parameter3 reads
                // "wo_no match && includes check && wo_property check".
                if (autoProcessPlan.getConditionPatch()) {
                    //第零个验证参数 工单一致
                    String globalWorkPlanNo = "currentControl.parent.get('wo_no').value==item.wo_no";
                    parameter3.add(globalWorkPlanNo);
                }
                String verifyWhetherTheMainProcess = "subMap[currentControl.parent.get('" + subDataName + "').value].includes(item." + parDataName + ")";
                parameter3.add(verifyWhetherTheMainProcess);
                String verifyWoProperty = "item.wo_property !== '2'";
                parameter3.add(verifyWoProperty);
                // Under apiCheck_APC the field is required only when controlRequired holds and
                // apiDataContain is false for the sub map entry; other limit types use
                // controlRequired alone.
                if("apiCheck_APC".equals(autoProcessPlan.getLimitType())){
                    expressionList.add("(controlRequired&&!apiDataContain(subMap[currentControl.parent.get('"+ subDataName +"').value]))");
                } else {
                    expressionList.add("controlRequired");
                }
                String controlRequiredConditionFunction;
                // Uses the domain id already on the rule after ruleCommonSet, not the local domain
                // lookup in buildRules.
                if ("apc_team_dispatch".equals(rule.getDomainId())) {
                    controlRequiredConditionFunction = "controlRequiredCondition_apc_team_dispatch";
                } else {
                    controlRequiredConditionFunction = "controlRequiredCondition";
                }
                // Parameter values are joined with " && ". For example, parameter2 is the single
                // negated subMap test, and parameter3 joins two or three clauses depending on
                // conditionPatch.
                dynamicFunctions.add(DynamicFunction.builder()
                        .functionName(controlRequiredConditionFunction)
                        .parameter(ImmutableMap.of(
                                "parameter1", code,
                                "parameter2", String.join(" && ", parameter2),
                                "parameter3", String.join(" && ", parameter3)
                        )).build());
                addMechanismParameter(parseContext, code);
            }
        }
        // For expressions ["x", "controlRequired"] this yields "if(x && controlRequired){ return
        // true}".
        String expression = String.join(" && ", expressionList);
        sb.append("if(").append(expression).append("){ return true}");

        // Function code goes in front of the if, and the wrapper is inserted at index 0 afterwards
        // so it stays outermost: "(() => {" + functions + "if(...){ return true}" + "})()". A null
        // result inserts nothing.
        String functionExp = jsExpressionConverter.dynamicFunctionExpression(dynamicFunctions);
        if (null != functionExp) {
            sb.insert(0, functionExp);
        }
        sb.insert(0, "(() => {");
        sb.append("})()");
        if (autoProcessPlan.getIsAsync()) {
            trigger.setCondition(sb.toString());
        } else {
            content.put("condition", sb.toString());
        }
        return rule;
    }

    /**
     * Linkage rule for domains outside APC_TASK_CODES. Its script copies the parent field into
     * matching sub rows and also copies the matching _no/_name partner field and uibot_checked.
     */
    private Rule linkageModificationRule(SingleStrategyWidget singleStrategyWidget, MechanismParseContext parseContext, AutoProcessPlan autoProcessPlan) throws DWBusinessException {
        AutoProcessCondition parentParameter = autoProcessPlan.getParentParameter();
        AutoProcessCondition subParameter = autoProcessPlan.getSubParameter();
        RuleContent ruleContent = JSON.parseObject(JSON.toJSONString(autoProcessPlan.getRuleContent()), RuleContent.class);
        Rule rule = new Rule();
        Map<String, Object> content = new HashMap<>();
        ruleCommonSet(parseContext, rule);
        rule.setContent(content);
        //异步任务设置trigger
        RuleTrigger trigger = ruleContent.getTrigger();
        List<MechanismVariable> params = autoProcessPlan.getParams();

        // Async linkage rules fire on "dataChanged"; the read-only and required rules use
        // "default".
        if (autoProcessPlan.getIsAsync()) {
            trigger.setPoint("dataChanged");
            content.put("trigger", trigger);
        }

        // Path and schema come from the first param split at its last dot; with no params only the
        // key is set.
        if (CollectionUtils.isNotEmpty(params)) {
            String path = params.get(0).getPath();
            //补画布path schema
            int len = path.lastIndexOf(".");
            content.put("path", path.substring(0, len));
            content.put("schema", path.substring(len + 1));
            content.put("key", "connection");
        } else {
            content.put("key", "connection");
        }

        content.put("description", "limitTaskAction");
        //关联 修改
        ArrayList<Map<String, Object>> relations = new ArrayList<>();
        Map<String, Object> relation = new HashMap<>();
        //赋值的目的字段
        relation.put("path", subParameter.getField().getData_name());

        HashMap<String, Object> operation = new HashMap<>();
        operation.put("type", "script");

        Set<DynamicFunction> dynamicFunctions = new LinkedHashSet<>();
        StringBuilder sb = new StringBuilder();

        ArrayList<String> expressionList = new ArrayList<>();
        expression(singleStrategyWidget, autoProcessPlan, parseContext, dynamicFunctions, expressionList);

        // Unlike the required and read-only rules, this assumes both sub and parent conditions are
        // non-empty, because get(0) is called without a check.
        String code = subParameter.getConditions().get(0).getCode();
        addMechanismParameter(parseContext, code);
        //第一个验证参数
        String parDataName = parentParameter.getConditions().get(0).getData_name();
        String subDataName = subParameter.getConditions().get(0).getData_name();
        //需要赋值的父件目的字段
        String sourceField = parentParameter.getField().getData_name();
        //被赋值的子件字段
        String targetField = subParameter.getField().getData_name();
        ArrayList<String> parameter2 = new ArrayList<>();
        // isPar is true when the parent row's value is in parSet; its name is also added to the
        // expression list, so the generated if runs only for parent rows.
        String paraOne = "parSet.includes(currentControl.parent.get('" + parDataName + "').value)";
        expressionList.add("isPar");
        parameter2.add(paraOne);
        dynamicFunctions.add(DynamicFunction.builder()
                .functionName("isPar")
                .parameter(ImmutableMap.of(
                        "parameter1", code,
                        "parameter2", String.join(" && ", parameter2)
                )).build());


        //第一个验证参数
        ArrayList<String> parameter3 = new ArrayList<>();
        // A row matches when the map entry for the parent value includes the row's sub value, or
        // when the row has the same parent value itself.
        String onePara = "(map[currentControl.parent.get('" + parDataName + "').value].includes(item.get('" + subDataName + "').value)||currentControl.parent.get('" + parDataName + "').value==item.get('" + parDataName + "').value)";
        parameter3.add(onePara);

        //第二个验证参数

        if (autoProcessPlan.getConditionPatch()) {
            String twoPara = "currentControl.parent.get('wo_no').value==item.get('wo_no').value";
            parameter3.add(twoPara);
        }


        String expression = String.join(" && ", expressionList);
        // The brace opened here stays open until the autoProcessData call is appended and then
        // closed with "}".
        sb.append("if(").append(expression).append("){");

        String functionExp = jsExpressionConverter.dynamicFunctionExpression(dynamicFunctions);
        if (null != functionExp) {
            sb.insert(0, functionExp);
        }

        // Empty unless both fields end in _no or _name; see complementaryLogic.
        String supplementJs = complementaryLogic(targetField, sourceField);

        // Copies the source value into the row's target field, copies uibot_checked only when both
        // row and parent have that control, then runs the partner-field copy.
        String replaceJs = "item.get('" + targetField + "').setValue(currentControl.parent.get('" + sourceField + "').value);" +
                "if(item.get('uibot_checked')!==null&&item.get('uibot_checked')!==undefined&&currentControl.parent.get('uibot_checked')!==null&&currentControl.parent.get('uibot_checked')!==undefined){item.get('uibot_checked').setValue(currentControl.parent.get('uibot_checked').value)}" + supplementJs;
        String autoProcessDataFunction;
        if ("apc_team_dispatch".equals(rule.getDomainId())) {
            autoProcessDataFunction = "autoProcessData_apc_team_dispatch";
        } else {
            autoProcessDataFunction = "autoProcessData";
        }
        // This second render is appended inside the if body, while the first render sits before
        // the if. The result is "(() => {" + functions + "if(expr){" + autoProcessData code +
        // "}})()".
        sb.append(jsExpressionConverter.dynamicFunctionExpression(Collections.singleton(DynamicFunction.builder()
                .functionName(autoProcessDataFunction)
                .parameter(ImmutableMap.of(
                        "parameter3", String.join(" && ", parameter3),
                        "parameter4", replaceJs,
                        "parameter5", subDataName
                )).build()))).append("}");
        sb.insert(0, "(() => {");
        sb.append("})()");
        operation.put("script", sb.toString());
        relation.put("operations", Collections.singletonList(operation));
        relations.add(relation);
        content.put("relations", relations);
        return rule;
    }

    /**
     * 异步计算新的联动赋值规则
     */
    private Rule linkageModificationRuleNew(SingleStrategyWidget singleStrategyWidget, MechanismParseContext parseContext, AutoProcessPlan autoProcessPlan) throws DWBusinessException {
        // Falls back to the older linkage rule for any domain not in APC_TASK_CODES, before any
        // plan data is read.
        String domainId = parseContext.getProjectPageTarget() == null ? parseContext.getSourceTarget() : parseContext.getProjectPageTarget();
        if (!APC_TASK_CODES.contains(domainId)) {
            return linkageModificationRule(singleStrategyWidget, parseContext, autoProcessPlan);
        }
        AutoProcessCondition parentParameter = autoProcessPlan.getParentParameter();
        AutoProcessCondition subParameter = autoProcessPlan.getSubParameter();
        RuleContent ruleContent = JSON.parseObject(JSON.toJSONString(autoProcessPlan.getRuleContent()), RuleContent.class);
        Rule rule = new Rule();
        Map<String, Object> content = new HashMap<>();
        ruleCommonSet(parseContext, rule);
        rule.setContent(content);
        //异步任务脚本修改
        List<MechanismVariable> params = autoProcessPlan.getParams();
        RuleTrigger trigger = ruleContent.getTrigger();
        if (autoProcessPlan.getIsAsync()) {
            // The trigger's parameter script must be non-null when async. Three fixed substrings
            // are replaced with their connection or apc counterparts before the trigger is stored.
            String parameterScript = trigger.getParameterScript();
            parameterScript = parameterScript.replace("bm.dsc.wo.op.dispatch.get", "bm.dsc.wo.op.dispatch.get_connection_rule")
                    .replace("day_plan_data", "apc_day_plan_data")
                    .replace("bm.dpsc.working.day.plan.get", "apc.working.day.plan.dispatch.info.get");
            trigger.setParameterScript(parameterScript);
            trigger.setPoint("dataChanged");
            content.put("trigger", trigger);
        }
        if (CollectionUtils.isNotEmpty(params)) {
            String path = params.get(0).getPath();
            //补画布path schema
            int len = path.lastIndexOf(".");
            content.put("path", path.substring(0, len));
            content.put("schema", path.substring(len + 1));
            content.put("key", "connection");
        } else {
            content.put("key", "connection");
        }
        content.put("description", "limitTaskAction");
        //关联 修改
        ArrayList<Map<String, Object>> relations = new ArrayList<>();
        Map<String, Object> relation = new HashMap<>();
        //赋值的目的字段
        relation.put("path", subParameter.getField().getData_name());
        HashMap<String, Object> operation = new HashMap<>();
        operation.put("type", "script");
        Set<DynamicFunction> dynamicFunctions = new LinkedHashSet<>();
        StringBuilder sb = new StringBuilder();
        ArrayList<String> expressionList = new ArrayList<>();
        expression(singleStrategyWidget, autoProcessPlan, parseContext, dynamicFunctions, expressionList);
        // Sub and parent conditions must be non-empty here, because get(0) is called without a
        // check.
        String code = subParameter.getConditions().get(0).getCode();
        addMechanismParameter(parseContext, code);
        String parDataName = parentParameter.getConditions().get(0).getData_name();
        String subDataName = subParameter.getConditions().get(0).getData_name();
        //需要赋值的父件目的字段
        String sourceField = parentParameter.getField().getData_name();
        //被赋值的子件字段
        String targetField = subParameter.getField().getData_name();
        String autoProcessDataFunction;
        // The first choice tests the local domain id and the second tests the rule's domain id;
        // anything else, which includes apc_team_dispatch, gets the team-dispatch variant.
        if ("LaunchWorkOrderOnlineAdjustmentProject".equals(domainId)) {
            autoProcessDataFunction = "LaunchWorkOrderOnlineAdjustmentProject";
        } else if ("apc_workShopOnline".equals(rule.getDomainId())) {
            autoProcessDataFunction = "apc_workShopOnline_new";
        } else {
            autoProcessDataFunction = "autoProcessData_apc_team_dispatch_new";
        }
        // Unlike linkageModificationRule, no if is wrapped around the call, and the four field
        // names go in as plain parameters rather than as generated JavaScript.
        sb.append(jsExpressionConverter.dynamicFunctionExpression(Collections.singleton(DynamicFunction.builder()
                .functionName(autoProcessDataFunction)
                .parameter(ImmutableMap.of(
                        "parameter1", parDataName,
                        "parameter2", subDataName,
                        "parameter3", sourceField,
                        "parameter4", targetField
                )).build())));
        sb.insert(0, "(() => {");
        sb.append("})()");
        operation.put("script", sb.toString());
        relation.put("operations", Collections.singletonList(operation));
        relations.add(relation);
        content.put("relations", relations);
        return rule;
    }

    /**
     * 根据条件用作_name 和_no字段值互补
     * 目的字段和源字段进行匹配
     */
    private String complementaryLogic(String targetField, String sourceField) {

        // Pairs _no and _name fields. For target "op_no" and source "main_op_name" the links
        // become "op_name" and "main_op_no". String.replace changes every occurrence, so
        // "a_no_b_no" becomes "a_name_b_name".
        String targetFieldLink = null;
        String sourceFieldLink = null;

        if (targetField.endsWith("_no")) {
            targetFieldLink = targetField.replace("_no", "_name");
        }
        if (targetField.endsWith("_name")) {
            targetFieldLink = targetField.replace("_name", "_no");
        }

        if (sourceField.endsWith("_no")) {
            sourceFieldLink = sourceField.replace("_no", "_name");
        }
        if (sourceField.endsWith("_name")) {
            sourceFieldLink = sourceField.replace("_name", "_no");
        }
        // Both links must exist; otherwise an empty string is returned and nothing extra is
        // appended to the copy script.
        if (StringUtils.isNotEmpty(targetFieldLink) && StringUtils.isNotEmpty(sourceFieldLink)) {
            // The generated code copies the partner value only when both controls are neither null
            // nor undefined.
            return "if (item.get('" + targetFieldLink + "') !== null && item.get('" + targetFieldLink + "') !== undefined && currentControl.parent.get('" + sourceFieldLink + "') !== null && currentControl.parent.get('" + sourceFieldLink + "') !== undefined) {" + "item.get('" + targetFieldLink + "').setValue(currentControl.parent.get('" + sourceFieldLink + "').value);" + "}";
        }
        return "";
    }

    /**
     * Builds the "disabled" rule for the sub field along the same lines as requiredRule. It has no
     * error message and no async empty-check flag, and under apiCheck_APC it combines its terms
     * with OR instead of AND.
     */
    private Rule readOnlyRule(SingleStrategyWidget singleStrategyWidget, MechanismParseContext parseContext, AutoProcessPlan autoProcessPlan) throws DWBusinessException {
        RuleContent ruleContent = JSON.parseObject(JSON.toJSONString(autoProcessPlan.getRuleContent()), RuleContent.class);
        AutoProcessCondition subParameter = autoProcessPlan.getSubParameter();
        AutoProcessCondition parentParameter = autoProcessPlan.getParentParameter();
        Rule rule = new Rule();
        Map<String, Object> content = new HashMap<>();
        rule.setContent(content);
        ruleCommonSet(parseContext, rule);
        RuleTrigger trigger = ruleContent.getTrigger();
        // Same dot-split precondition as requiredRule: a path without a dot makes substring throw.
        String path = subParameter.getField().getPath();
        //补画布path schema
        int len = path.lastIndexOf(".");
        content.put("path", path.substring(0, len));
        content.put("schema", path.substring(len + 1));
        content.put("key", "disabled");
        //异步计算只读字段设置trigger
        if (autoProcessPlan.getIsAsync()) {
            trigger.setPoint("default");
            content.put("trigger", trigger);
        }
        content.put("description", "limitTaskAction");
        Set<DynamicFunction> dynamicFunctions = new LinkedHashSet<>();
        StringBuilder sb = new StringBuilder();
        ArrayList<String> expressionList = new ArrayList<>();
        expression(singleStrategyWidget, autoProcessPlan, parseContext, dynamicFunctions, expressionList);

        //子件条件限定
        if (CollectionUtils.isNotEmpty(subParameter.getConditions())) {
            String code = subParameter.getConditions().get(0).getCode();
            if (StringUtils.isNotEmpty(code)) {
                //第一个验证参数
                ArrayList<String> parameter2 = new ArrayList<>();
                String subDataName = subParameter.getConditions().get(0).getData_name();
                String paraOne = "!subMap[currentControl.parent.get('" + subDataName + "').value]";
                parameter2.add(paraOne);
                //第二个验证参数
                ArrayList<String> parameter3 = new ArrayList<>();
                // Parent conditions must be non-empty here, because get(0) is called without a
                // check.
                String parDataName = parentParameter.getConditions().get(0).getData_name();
                if (autoProcessPlan.getConditionPatch()) {
                    //第零个验证参数 工单一致
                    String globalWorkPlanNo = "currentControl.parent.get('wo_no').value==item.wo_no";
                    parameter3.add(globalWorkPlanNo);
                }
                String verifyWhetherTheMainProcess = "subMap[currentControl.parent.get('" + subDataName + "').value].includes(item." + parDataName + ")";
                parameter3.add(verifyWhetherTheMainProcess);
                String verifyWoProperty = "item.wo_property !== '2'";
                parameter3.add(verifyWoProperty);
                // Under apiCheck_APC the field is read-only when controlReadOnly holds or when
                // apiDataContain is true for the sub map entry.
                if("apiCheck_APC".equals(autoProcessPlan.getLimitType())){
                    expressionList.add("(controlReadOnly||apiDataContain(subMap[currentControl.parent.get('"+ subDataName +"').value]))");
                }else{
                    expressionList.add("controlReadOnly");
                }


                String controlReadOnlyFunction;
                // Chosen from the rule's domain id as set by ruleCommonSet.
                if ("apc_team_dispatch".equals(rule.getDomainId())) {
                    controlReadOnlyFunction = "controlReadOnlyCondition_apc_team_dispatch";
                } else {
                    controlReadOnlyFunction = "controlReadOnlyCondition";
                }
                dynamicFunctions.add(DynamicFunction.builder()
                        .functionName(controlReadOnlyFunction)
                        .parameter(ImmutableMap.of(
                                "parameter1", code,
                                "parameter2", String.join(" && ", parameter2),
                                "parameter3", String.join(" && ", parameter3)
                        )).build());
                addMechanismParameter(parseContext, code);
            }
        }
        String expression = String.join(" && ", expressionList);
        sb.append("if(").append(expression).append("){ return true}");

        // Same assembly order as requiredRule: function code, then the if, all inside the
        // arrow-function wrapper.
        String functionExp = jsExpressionConverter.dynamicFunctionExpression(dynamicFunctions);
        if (null != functionExp) {
            sb.insert(0, functionExp);
        }
        sb.insert(0, "(() => {");
        sb.append("})()");
        // Async plans put the script on the trigger, whose point was set to "default" above; other
        // plans store it under "condition".
        if (autoProcessPlan.getIsAsync()) {
            trigger.setCondition(sb.toString());
        } else {
            content.put("condition", sb.toString());
        }
        return rule;
    }
}
