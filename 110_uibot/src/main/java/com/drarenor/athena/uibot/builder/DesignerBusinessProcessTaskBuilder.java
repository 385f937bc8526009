/*
 * Binds task pages keyed by SupportKeyConstant.Designer.BUSINESS_PROCESS to DslPageBuilderBase,
 * overriding only supportKey, as a Spring service with a default bean name.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.constant.SupportKeyConstant;

import org.springframework.stereotype.Service;

@Service
public class DesignerBusinessProcessTaskBuilder extends DslPageBuilderBase<TaskPageDefine> {
    @Override
    public String supportKey() {
        return SupportKeyConstant.Designer.BUSINESS_PROCESS;
    }
}
