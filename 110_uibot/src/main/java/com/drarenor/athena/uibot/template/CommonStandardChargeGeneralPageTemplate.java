/*
 * Registers a general page template for the common-charge key whose only page-info step copies the
 * page define's finished flag and finished title onto the dynamic form; the other build steps come
 * from GeneralPageTemplate.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.domain.DynamicForm;

import org.springframework.stereotype.Service;

@Service
public class CommonStandardChargeGeneralPageTemplate extends GeneralPageTemplate<TaskPageDefine> {
    @Override
    public String supportKey() {
        return "webplatform-common-charge";
    }

    @Override
    protected void BuildPageInfo(ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm) {
        dynamicForm.setFinished(pageDefine.getFinished());
        dynamicForm.setFinishedTitle(pageDefine.getFinishedTitle());
    }
}
