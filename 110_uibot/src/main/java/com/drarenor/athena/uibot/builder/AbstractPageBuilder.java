/*
 * Provides the shared rule handling for page builders: one entry point pulls the rule list from a
 * built form and passes it to ShowFieldService, and another strips edit-scoped rules based on the
 * caller's relation to the task.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.service.dealWithService.ShowFieldService;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractPageBuilder<T extends PageDefine> implements PageBuilder<T>,InitializingBean {

    @Autowired
    protected ShowFieldService showFieldService;

	@Override
	public void resetRule(DynamicForm dynamicForm){
		List<Map<String, Object>> rules = dynamicForm.getRules();
		// The form's own rule list object is passed on, so any change the service makes appears in
		// the form.
		resetRule(rules);
	}

	public void resetRule(List<Map<String, Object>> rules){
		showFieldService.removeWordHiddenRule(rules);
	}

	/**
	 * 如果當前用戶不是執行人，或任務為分享，則把編輯規則去除
	 */
	protected void removeEditRulesIfNecessary(ExecuteContext executeContext, List<Map<String, Object>> rules) {

		// Without a relation tag, the rules are left untouched.
		if (Objects.isNull(executeContext.getRelationTag())){
			return;
		}
		// A rule is dropped only when its scope value equals "EDIT". Removal goes through the
		// iterator, so the list must support remove.
		if (CollectionUtils.isNotEmpty(rules) && (!"performer".equals(executeContext.getRelationTag().getIdentity()) || executeContext.isShared())) {
			Iterator<Map<String, Object>> ruleIterator = rules.listIterator();
			while(ruleIterator.hasNext()) {
				Map<String, Object> rule = ruleIterator.next();
                if(rule.containsKey("scope") && Objects.equals("EDIT", rule.get("scope"))) {
					ruleIterator.remove();
				}
			}
		}
	}
}
