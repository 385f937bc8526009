/*
 * Post-processes the rule list of a built dynamic form in a fixed order. ShowFieldService first
 * strips word-hidden rules. Then every rule whose "key" is "api-trigger" is moved out of the
 * form's rules into the "rules" list of its mechnism config. Finally a disabling rule may be
 * appended for the project-detail page. The form's rules list is changed in place, so each later
 * step sees the earlier removals.
 */
package com.drarenor.athena.uibot.service.dealWithService;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.util.UiBotUtils;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class RuleService {

    public enum ProcessType {
        PAGE_BUILDER("PageBuilderBase", "构造页面基础类"),
        DSL_BUILDER("DslPageBuilderBase", "DSL构造页面基础类");

        private String type;
        private String desc;
        ProcessType(String type, String desc) {
            this.type = type;
            this.desc = desc;
        }
    }

    private final ShowFieldService showFieldService;

    /**
     * Order matters: the appended project-detail rule has key "disabled", and it is added after
     * the api-trigger move, so it stays in the form's rules.
     */
    public void rulePostProcessor(ProcessType processType, BuildContext buildContext) {
        DynamicForm dynamicForm = buildContext.getDynamicForm();

        //通用规则处理
        //删除referencedFieldCondition和hidePrefixFieldCondition规则配置
        showFieldService.removeWordHiddenRule(dynamicForm.getRules());

        //api-trigger规则处理
        dealHooksRule(dynamicForm);

        //add specific rule
        addProjectDetailRule(dynamicForm.getExecuteContext(),
                buildContext.getQueryResultSet(), dynamicForm.getActions(), dynamicForm.getRules());
    }

    private void dealHooksRule(DynamicForm dynamicForm) {
        List<Map<String, Object>> rules = dynamicForm.getRules();
        if (CollectionUtils.isEmpty(rules)) {
            return;
        }
        //深拷贝rules
        List<Map<String, Object>> ruleCopyList = (List<Map<String, Object>>) JsonUtils.jsonToObject(JsonUtils.objectToString(rules), List.class);
        //移除api-trigger
        List<Map<String, Object>> apiTriggerRules = new ArrayList<>();
        for (Map<String, Object> rule : ruleCopyList) {
            if ("api-trigger".equals(rule.get("key"))) {
                apiTriggerRules.add(rule);
                rules.remove(rule);
            }
        }
        //api-trigger规则迁移至mechnismConfig
        Map<String, Object> mechnismConfigMap = new HashMap<>();
        // An existing config is reused, so any other entries it holds are kept; otherwise a new
        // map is used.
        if (null != dynamicForm.getMechnismConfig()) {
            mechnismConfigMap = dynamicForm.getMechnismConfig();
        }
        List<Map<String, Object>> mechnismConfigRules = new ArrayList<>();
        // Existing entries under "rules" are copied the same way into a fresh list, and the moved
        // rules are appended after them. For example, two existing rules plus one api-trigger rule
        // give a list of three.
        if (mechnismConfigMap.containsKey("rules") && null != mechnismConfigMap.get("rules")) {
            mechnismConfigRules = (List<Map<String, Object>>) JsonUtils.jsonToObject(JsonUtils.objectToString(mechnismConfigMap.get("rules")), List.class);
        }
        mechnismConfigRules.addAll(apiTriggerRules);
        mechnismConfigMap.put("rules", mechnismConfigRules);
        dynamicForm.setMechnismConfig(mechnismConfigMap);
    }

    private void addProjectDetailRule(ExecuteContext executeContext,
                                      QueryResultSet queryResultSet,
                                      List<SubmitAction> submitActions,
                                      List<Map<String, Object>> rules){
        // Without an execute context there is no page code to test, so no rule is added.
        if(executeContext == null){
            return;
        }
        String pageCode = executeContext.getPageCode();
        // The rule is added only on the "project-detail" page, and only when hasSubmitTypeBatch
        // finds a batch submit among the actions. It sets "disabled" on the "uibot_checked" schema
        // under the API response's data source path, triggered when projectState equals 3. The
        // rules list must be non-null here, since the rule is appended to it.
        if("project-detail".equals(pageCode) && UiBotUtils.hasSubmitTypeBatch(submitActions)){
            Map<String, Object> rule = Maps.newHashMapWithExpectedSize(5);
            rule.put("schema","uibot_checked");
            rule.put("path",queryResultSet.getDataSourceNameFromApiResp());
            rule.put("key", "disabled");
            Map<String, String> trigger = Maps.newHashMapWithExpectedSize(1);
            trigger.put("condition", "data.activity__backLog__data.projectState == 3");
            rule.put("trigger", trigger);
            rules.add(rule);
        }
    }
}
