/*
 * Reuses the task-page building inherited from DslPageBuilderBase unchanged and only supplies a
 * fixed designer process support key string.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;

import org.springframework.stereotype.Service;

@Service("designerProcessTaskBuilder")
public class DesignerProcessTaskBuilder extends DslPageBuilderBase<TaskPageDefine> {

    @Override
    public String supportKey() {
        return "designer-webplatform-business-process-2.0";
    }

}
