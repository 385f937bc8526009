/*
 * Reuses the task-page building inherited from DslPageBuilderBase unchanged and only supplies a
 * fixed data-entry support key string as its identity.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;

import org.springframework.stereotype.Service;

@Service("designerDataEntryTaskBuilder")
public class DesignerDataEntryTaskBuilder extends DslPageBuilderBase<TaskPageDefine> {

    @Override
    public String supportKey() {
        return "webplatform-business-data_entry-2.0";
    }

}
