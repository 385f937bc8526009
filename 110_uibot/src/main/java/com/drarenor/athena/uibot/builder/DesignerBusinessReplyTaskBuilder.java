/*
 * Reuses the task-page building inherited from DslPageBuilderBase unchanged and only supplies the
 * designer business-reply support key that identifies this builder.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.constant.SupportKeyConstant;

import org.springframework.stereotype.Service;

@Service
public class DesignerBusinessReplyTaskBuilder extends DslPageBuilderBase<TaskPageDefine> {

    @Override
    public String supportKey() {
        return SupportKeyConstant.Designer.BUSINESS_REPLY;
    }

}
