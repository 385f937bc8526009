/*
 * Registers bean designerApprovalTaskBuilder, binding support key
 * webplatform-business-designer-approval-2.0 to all behaviour inherited from DslPageBuilderBase.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;

import org.springframework.stereotype.Service;

@Service("designerApprovalTaskBuilder")
public class DesignerApprovalTaskBuilder extends DslPageBuilderBase<TaskPageDefine> {
    @Override
    public String supportKey() {
        return "webplatform-business-designer-approval-2.0";
    }
}
